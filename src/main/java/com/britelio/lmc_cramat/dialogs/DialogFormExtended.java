/*
 * Form step after the category dialog: it loads the form for the shared formId and labels its
 * buttons. The positive button creates CameraProcessUpload, which marks the capture for upload;
 * the negative one shows a toast and restarts the camera stages for the current image.
 */
package com.britelio.lmc_cramat.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import com.britelio.cramat_lib.camera.CameraRestartStages;
import com.britelio.cramat_lib.db.DBCategory;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.dialogs.DialogForm;
import com.britelio.lmc_cramat.R;
import com.britelio.lmc_cramat.activities.ActivityCamera;
import com.britelio.lmc_cramat.camera.CameraProcessUpload;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;

public class DialogFormExtended extends DialogForm{

	private Activity activity;
	public DialogFormExtended(Activity activity) {
		super(activity);
		this.activity = activity;
		masterId = DashboardCategories.masterId;
		formId = DashboardCategories.formId;
		// Taken from the stored geolog row for masterId rather than from
		// DashboardCategories.categoryId, so it matches the category saved with the capture.
		categoryId = getCategoryId();
		labelTitle = activity.getResources().getString(R.string.dialog_form_title);
		labelPostiveButton = activity.getResources().getString(R.string.next);
		labelNegativeButton = activity.getResources().getString(R.string.cancel);
		getForm();
	}

	/**
	 * Returns the categoryId of the first geolog row found for the current masterId, or null when
	 * there is none.
	 */
	private String getCategoryId(){
		Cursor cursor = null;
		String categoryId = null;
		try {
			DBGeolog dbGeolog = new DBGeolog(activity);
			dbGeolog.open();
			cursor = dbGeolog.getCategoryId(DashboardCategories.masterId);
			if (cursor.moveToFirst()) {
				categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
			}
			dbGeolog.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categoryId;
	}

	/**
	 * Same lookup pattern against DBCategory: returns the formId of the first row for the given
	 * category, or null.
	 */
	private String getFormId(String categoryId){
		Cursor cursor = null;
		String formId = null;
		try {
			DBCategory dbCategory = new DBCategory(activity);
			dbCategory.open();
			cursor = dbCategory.getFormId(categoryId);
			if (cursor.moveToFirst()) {
				formId = cursor.getString(cursor.getColumnIndex("formId"));
			}
			dbCategory.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return formId;
	}

	@Override
	protected void positiveButton() {
		setPositiveButton(new Runnable() {  
			public void run() {
				// CameraProcessUpload does the status update and upload inside its constructor.
				new CameraProcessUpload(activity);
			}
		});
	}

	@Override
	protected void negativeButton() {
		setNegativeButton(new Runnable() {  
			public void run() {
				Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.toast_cancelled),Toast.LENGTH_LONG).show();
				new CameraRestartStages(activity, ActivityCamera.imName);
			}
		});
	}
}
