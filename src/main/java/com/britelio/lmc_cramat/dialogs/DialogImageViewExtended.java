/*
 * First review dialog after a capture: shows the image with its position, accuracy, altitude and
 * both timestamps copied from ActivityCamera. The positive button leads to DialogCategoryExtended;
 * the negative one restarts the camera stages for the same image.
 */
package com.britelio.lmc_cramat.dialogs;

import android.app.Activity;

import com.britelio.cramat_lib.camera.CameraRestartStages;
import com.britelio.cramat_lib.dialogs.DialogImageView;
import com.britelio.lmc_cramat.activities.ActivityCamera;

public class DialogImageViewExtended extends DialogImageView {

	private Activity activity;
	public DialogImageViewExtended(Activity activity){
		super(activity);
		this.activity = activity;
		//get data from the context
		lat = Float.toString(ActivityCamera.lat);
		lon = Float.toString(ActivityCamera.lon);
		accu = Float.toString(ActivityCamera.accu);
		alt = Float.toString(ActivityCamera.alt);
		gpsDT = ActivityCamera.gpsDateTime;
		deviceDT = ActivityCamera.capturedDateTime;
		imageName = ActivityCamera.imName;

		// Runs last so the view is built from the values copied above.
		getImageView();
	}

	@Override
	protected void positiveButton() {
		setPositiveButton(new Runnable() {  
			public void run() {
				new DialogCategoryExtended(activity);
			}
		});	
	}

	@Override
	protected void negativeButton() {
		setNegativeButton(new Runnable() {  
			public void run() {
				new CameraRestartStages(activity, ActivityCamera.imName);
			}
		});	
	}
}
