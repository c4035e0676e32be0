/*
 * Shows a full-screen, single-choice list of the categories offered for a location and writes each
 * picked category into the geolog row of the current capture. A subclass fills labelTitle, cityId,
 * latitude, longitude, masterId and imageName, then calls getForm. That builds the name array from
 * CameraCategorySelector and shows the dialog; when no categories come back, it shows a
 * loading-failed notice and starts CameraRestartStages instead. The positiveButton and
 * negativeButton hooks run while the dialog is built, so overrides there call setPositiveButton or
 * setNegativeButton to attach their Runnable.
 */
package com.britelio.cramat_lib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ViewGroup.LayoutParams;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.camera.CameraCategorySelector;
import com.britelio.cramat_lib.camera.CameraRestartStages;
import com.britelio.cramat_lib.db.DBGeolog;

public class DialogCategory {

	private AlertDialog.Builder alertDialogBox;
	/**
	 * Shared by both buttons: after the first click of either one, later clicks run nothing.
	 */
	private boolean isClickable = true;
	private Activity activity;
	protected String labelTitle;
	protected float longitude;
	protected float latitude;
	protected String masterId;
	protected int cityId;
	protected String imageName;
	private String[] arr;
	private CameraCategorySelector categorySelector;
	private String category;
	private String categoryId;
	private Context context;

	public DialogCategory(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	protected void getForm() {
		createArrayFromArrayList();
		if (arr != null) {
			alertDialogBox();
		} else {
			new DataLoadingFailed(activity);
			new CameraRestartStages(activity, imageName);
		}
	}

	private AlertDialog.Builder alertDialogBox() {
		alertDialogBox = new AlertDialog.Builder(activity);
		alertDialogBox.setTitle(labelTitle);
		alertDialogBox.setIcon(R.drawable.alert_dialog_icon);
		alertDialogBox.setCancelable(false);
		showCategories();
		positiveButton();
		negativeButton();
		alertDialogBox.create();
		
		Dialog dialog = alertDialogBox.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
		return alertDialogBox;
	}

	private void createArrayFromArrayList() {
		// Reset the previous selection
		category = null;
		categoryId = null;
		// A new selector on every call, so the list reflects the current cityId and coordinates.
		categorySelector = new CameraCategorySelector(context, cityId, latitude, longitude);

		int sizeOfListData = categorySelector.listData().size();

		if (sizeOfListData > 0) {
			arr = new String[sizeOfListData];

			for (int x = 0; x < sizeOfListData; x++) {
				arr[x] = categorySelector.listData().get(x)
						.get("NAME");
			}
		} else {
			// getForm tests for null, not for an empty array, to choose the failure path.
			arr = null;
		}
	}

	private void showCategories() {
		// Item 0 is only drawn as checked; category stays null until a tap, which is why the
		// positive button falls back to index 0.
		int selected = 0;

		alertDialogBox.setSingleChoiceItems(arr, selected,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						category = categorySelector
								.listData()
								.get(whichButton)
								.get("NAME");
						categoryId = categorySelector.listData()
								.get(whichButton)
								.get("ID");
						// Each tap writes at once, so the geolog row holds the latest choice
						// before Next is pressed.
						updateCategory();
					}
				});
	}

	private void updateCategory() {
		Cursor c = null;
		try {
			DBGeolog dbGeolog = new DBGeolog(context);
			dbGeolog.open();
			c = dbGeolog.updateCategory(category, categoryId, masterId);
			c.moveToFirst();
			dbGeolog.close();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Customize your Positive/Next button
	 * 
	 * @param function
	 *            - Add a void argument Runnable.
	 */
	protected void setPositiveButton(final Runnable function) {
		alertDialogBox.setPositiveButton(
				activity.getResources().getString(R.string.next),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (isClickable) {

							// Nothing was tapped, so the first category, which matches the
							// preselected row, is stored before the callback runs.
							if (category == null) {
							category = categorySelector
										.listData()
										.get(0)
										.get("NAME");
							categoryId = categorySelector.listData()
									.get(0)
									.get("ID");
							
							updateCategory();

							}
							function.run();
							
						}
						isClickable = false;
					}
				});
	}

	/**
	 * Customize your Negative/Cancel button
	 * 
	 * @param function
	 *            - Add a void argument Runnable.
	 */
	protected void setNegativeButton(final Runnable function) {
		alertDialogBox.setNegativeButton(
				activity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (isClickable) {
							function.run();
						}
						isClickable = false;
					}
				});
	}

	protected void positiveButton() {
	}

	protected void negativeButton() {
	}

}
