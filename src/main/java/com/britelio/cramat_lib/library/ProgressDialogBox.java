/*
 * Shows a non-cancelable progress dialog whose message depends on the public method called, with a
 * Cancel button that dismisses it.
 */
package com.britelio.cramat_lib.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.britelio.cramat_lib.R;

public class ProgressDialogBox {
	private ProgressDialog progressDialog;
	private Activity activity;

	public ProgressDialogBox(Activity a) {
		this.activity = a;
	}

	private void progressDialogBox(String progressMessage) {
		// Each call builds a new dialog and replaces the field, so dismissDialog only reaches the
		// most recently shown one.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(progressMessage);
		// With cancelling turned off, the Cancel button or dismissDialog are the only ways to
		// close it.
		progressDialog.setCancelable(false);
		negativeButton(activity.getResources().getString(R.string.cancel));
		progressDialog.show();
	}

	public void webViewProgressDialog() {
		progressDialogBox(activity.getResources().getString(R.string.progress_message_webview));
	}

	public void loginDialogBox() {
		progressDialogBox(activity.getResources().getString(R.string.progress_message_login));
	}

	private void positiveButton(String positiveTxt) {
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void negativeButton(String negativeTxt) {
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public void dismissDialog() {
		// A dialog must have been shown first; before that progressDialog is null.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
