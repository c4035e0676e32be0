/*
 * On creation, shows only a long toast asking the user to wait, on top of whatever
 * ActivityBaseNavigation sets up.
 */
package com.britelio.lmc_cramat.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.britelio.cramat_lib.activities.ActivityBaseNavigation;

public class ActivityTest extends ActivityBaseNavigation {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toast toast = Toast.makeText(getApplicationContext(), "Processing.. Please Wait", Toast.LENGTH_LONG);
		toast.show();
    	
	}

}
