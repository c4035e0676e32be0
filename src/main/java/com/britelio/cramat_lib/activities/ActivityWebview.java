/*
 * Hosts a web page chosen by the "action" extra of the starting intent, loaded through the Webview
 * helper into the base screen's add_layout container. With no extras, nothing is loaded.
 */
package com.britelio.cramat_lib.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Webview;

public class ActivityWebview extends ActivityBaseNavigation 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		checkValidation();
		
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.webview, null);
		addLayout.addView(view);
				
		fixUpLocale();
			
        Bundle b = getIntent().getExtras();
		if (b != null) 
		{
			String action = b.getString("action");
			Webview webview = new Webview(this);
			webview.getWebview(action);
		}
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean webViewBack = false;
		
		// The back key first walks the page history of the helper's static webview; only when it
		// cannot go back does the key reach the default handling.
		if(Webview.webview != null && keyCode == KeyEvent.KEYCODE_BACK && Webview.webview.canGoBack())
		{
			Webview.webview.goBack();
			webViewBack = true;
		}              
		
		return (webViewBack ? true : super.onKeyDown(keyCode, event));
	}
	
	@Override
	public void onBackPressed()
	{
		// Leaving the screen always opens the dashboard and finishes this activity.
		Intent myIntent = new Intent();
		myIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activities.ActivityDashboard"));
		startActivity(myIntent);

		finish();
	}	
}
