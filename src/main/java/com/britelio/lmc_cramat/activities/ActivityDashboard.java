/*
 * Builds the home screen: it inflates the dashboard layout into the base navigation's add_layout,
 * offers an upgrade dialog and draws category rows into the table. It also shows the session's
 * HTML message and sets up dashboard notifications, while isActivityOpen records whether the
 * screen is open.
 */
package com.britelio.lmc_cramat.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.britelio.cramat_lib.activities.ActivityBaseNavigation;
import com.britelio.cramat_lib.dialogs.DialogUpgrade;
import com.britelio.cramat_lib.notification.NotificationDashboard;
import com.britelio.lmc_cramat.R;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;

public class ActivityDashboard extends ActivityBaseNavigation {

	/**
	 * Static, so other classes can check it without a reference to the activity; set in onCreate
	 * and cleared in onDestroy.
	 */
	public static boolean isActivityOpen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// add dashboard layout over base navigation layout
		RelativeLayout addLayout = (RelativeLayout)findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.dashboard, null);
		addLayout.addView(view);
		
		new DialogUpgrade(this);
		
		// draw categories
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
		DashboardCategories dCategories = new DashboardCategories(this);
		    	
		dCategories.show(tl);
		dashboardMessage();
    	
    	new NotificationDashboard(this);
    	
    	// set Activity Status as open
    	isActivityOpen = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// set Activity Status as closed
    	isActivityOpen = false;
	}
    
    private void dashboardMessage(){
		TextView tv = (TextView) findViewById(R.id.message);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String message = sessions.dashboardMessage;
		if(message!=null && !message.equals("")){
			// The message is parsed twice. The first pass turns escaped markup such as
			// "&lt;b&gt;Hi&lt;/b&gt;" into the text "<b>Hi</b>", and the second renders that as
			// bold Hi. A null or empty message leaves the view unchanged.
			String result = Html.fromHtml(message).toString();
			tv.setText(Html.fromHtml(result));
		}
	}

}
