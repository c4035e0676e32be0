/*
 * Category step of the capture dialogs: copies the current capture's master id, city, position and
 * image name from static fields into DialogCategory before getForm builds the form. The positive
 * button goes on to DialogFormExtended; the negative one restarts the camera stages for the same
 * image.
 */
package com.britelio.lmc_cramat.dialogs;

import android.app.Activity;

import com.britelio.cramat_lib.camera.CameraRestartStages;
import com.britelio.cramat_lib.dialogs.DialogCategory;
import com.britelio.lmc_cramat.R;
import com.britelio.lmc_cramat.activities.ActivityCamera;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;

public class DialogCategoryExtended extends DialogCategory {

	private Activity activity;
	public DialogCategoryExtended(Activity activity) {
		super(activity);
		this.activity = activity;
		masterId = DashboardCategories.masterId;
		cityId = ActivityCamera.cityId;
		latitude = ActivityCamera.lat;
		longitude = ActivityCamera.lon;
		imageName = ActivityCamera.imName;
		labelTitle = activity.getResources().getString(R.string.dialog_category_title);
		// Must stay after the assignments above, since getForm runs with whatever these fields
		// hold.
		getForm();
	}

	@Override
	protected void positiveButton() {
		setPositiveButton(new Runnable() {  
			public void run() {
				new DialogFormExtended(activity);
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
