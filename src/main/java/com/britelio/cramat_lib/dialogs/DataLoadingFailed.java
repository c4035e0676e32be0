/*
 * Shows a non-cancellable progress dialog as soon as it is constructed, telling the user that
 * loading is still under way; only its Cancel button, which just dismisses it, closes it.
 */
package com.britelio.cramat_lib.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DataLoadingFailed {

	Activity activity;

	public DataLoadingFailed(Activity activity) {
		this.activity = activity;
		sendDialog();
	}
	
	private void sendDialog() {
		ProgressDialog pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Still Loading... If it takes longer quit camera and reload your settings");
        pDialog.setCancelable(false);
        pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
		pDialog.show();
	}
	
}
