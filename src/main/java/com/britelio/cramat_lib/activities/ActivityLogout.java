package com.britelio.cramat_lib.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Logout;

/*
 * Clearing all session variables
 */

public class ActivityLogout extends ActivityBaseNavigation {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.logout, null);
		addLayout.addView(view);

		// Created only after the logout layout is added; the instance is not kept.
		new Logout(this);

	}

}
