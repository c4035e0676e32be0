package com.britelio.cramat_lib.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Webview;

/**
 * Activity Forgot Password
 */

public class ActivityForgotPassword extends ActivityBaseNavigation {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The page goes into the add_layout container of the base layout, so super.onCreate must
		// run first.
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.webview, null);
		addLayout.addView(view);

		Webview webview = new Webview(this);
		webview.getWebview("forgotPassword");

	}

}
