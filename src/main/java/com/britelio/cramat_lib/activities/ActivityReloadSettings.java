/*
 * Requests a settings sync without showing a screen of its own: it sets SYNC_ON_REQUEST to Y and
 * IS_SYNCED to N, shows a toast, then opens ActivityMain with a settings extra and finishes.
 */
package com.britelio.cramat_lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.britelio.cramat_lib.R;

public class ActivityReloadSettings extends ActivityBaseNavigation
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		sessions.SavePreferences("SYNC_ON_REQUEST","Y");
		sessions.SavePreferences("IS_SYNCED","N");
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sync_started), Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
		intent.putExtra("settings", "requestFromActivityReloadSettings");
		// CLEAR_TOP removes any activities above an existing ActivityMain in the task instead of
		// stacking a new copy on top.
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
