package com.britelio.cramat_lib.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the capture needs, then opens the app's ActivityCamera. A
 * refusal closes this screen and the camera is not opened.
 */
public class ActivityPermissions extends AppCompatActivity {

	private static final int REQUEST_PERMISSIONS = 1;

	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}

		if (missing.isEmpty()) {
			openCamera();
		} else {
			ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]),
					REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result means the request was interrupted
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}

		if (granted) {
			openCamera();
		} else {
			finish();
		}
	}

	/**
	 * Resolved by name under the application's package, as the dashboard is.
	 */
	private void openCamera() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activities.ActivityCamera"));
		startActivity(intent);
		finish();
	}
}
