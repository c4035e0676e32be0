package com.britelio.cramat_lib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;

/**
 * The dialog appears as soon as this object is constructed, when the synced current version is set
 * and differs from the installed one.
 */
public class DialogUpgrade {

	private Activity activity;

	public DialogUpgrade(Activity activity) {
		this.activity = activity;

		Sessions sessions = new Sessions(activity);
		String versionName = new UserFunctions(activity).getVersionName();
		if (sessions.currentVersion != null && !sessions.currentVersion.equals("")
				&& !sessions.currentVersion.equals(versionName)) {
			showDialog();
		}
	}

	private void showDialog() {
		AlertDialog.Builder alertDialogBox = new AlertDialog.Builder(activity);
		alertDialogBox.setTitle(activity.getResources().getString(R.string.upgrade_title));
		alertDialogBox.setIcon(R.drawable.alert_dialog_icon);
		alertDialogBox.setMessage(activity.getResources().getString(R.string.upgrade_message));
		alertDialogBox.setPositiveButton(activity.getResources().getString(R.string.upgrade),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The app's page in the store
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						activity.startActivity(intent);
					}
				});
		alertDialogBox.setNegativeButton(activity.getResources().getString(R.string.upgrade_later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alertDialogBox.show();
	}
}
