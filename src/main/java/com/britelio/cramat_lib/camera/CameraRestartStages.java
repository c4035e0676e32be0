/*
 * Marks every geolog row whose image name matches the given one as cancelled, opening and closing
 * the database inside the constructor.
 */
package com.britelio.cramat_lib.camera;

import android.app.Activity;

import com.britelio.cramat_lib.db.DBGeolog;

public class CameraRestartStages {
	private Activity activity;
	public CameraRestartStages(Activity activity, String imageName){
		this.activity = activity;
		DBGeolog db = new DBGeolog(this.activity);
		db.open();
			db.updateRecord(imageName, "cancelled");
		db.close();
	}
}
