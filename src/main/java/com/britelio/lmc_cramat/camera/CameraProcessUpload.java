/*
 * Constructing this object finishes a capture: it sets the master record for
 * DashboardCategories.masterId to "under_process", then moves that capture's geolog rows from temp
 * to pending and starts an Upload.
 */
package com.britelio.lmc_cramat.camera;

import android.app.Activity;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.db.DBMaster;
import com.britelio.cramat_lib.upload.Upload;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;

public class CameraProcessUpload {
	private Activity activity;

	public CameraProcessUpload(Activity activity) {
		this.activity = activity;
		updateCategoryStatus();
		updateTempToPending();
	}
	
	private void updateCategoryStatus(){
		Cursor cursor = null;
		try {
			DBMaster dbMaster = new DBMaster(activity);
			dbMaster.open();
			cursor = dbMaster.updateStatus("under_process",DashboardCategories.masterId);
			cursor.moveToFirst();
			dbMaster.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Public, so it can also be run on its own; each call creates a new Upload.
	 */
	public void updateTempToPending(){
		DBGeolog db = new DBGeolog(activity);
		db.open();
		db.updateTempToPending(DashboardCategories.masterId);
		db.close();
		new Upload(activity);
	}
}
