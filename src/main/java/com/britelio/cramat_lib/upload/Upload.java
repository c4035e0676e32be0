package com.britelio.cramat_lib.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;

import com.britelio.cramat_lib.db.DBFormData;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.notification.NotificationUpload;
import com.britelio.cramat_lib.notification.NotificationUpload2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructing this object starts the upload of the pending rows on a background thread straight
 * away. Rows the backend does not accept stay pending for the next run.
 */
public class Upload {
	private Context context;

	public Upload(Context context) {
		this.context = context;
		thread();
	}

	private void thread() {
		Thread thread = new Thread() {
			public void run() {
				try {
					uploadPendingRecords();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Reads up to UPLOAD_LIMIT pending rows that have a GPS fix, then sends them one by one.
	 */
	private void uploadPendingRecords() throws Exception {
		Sessions sessions = new Sessions(context);
		List<ContentValues> rows = new ArrayList<ContentValues>();

		DBGeolog dbGeolog = new DBGeolog(context);
		dbGeolog.open();
		Cursor c = dbGeolog.selectPendingRecord(Integer.parseInt(sessions.uploadLimit));
		while (c.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, row);
			rows.add(row);
		}
		c.close();
		dbGeolog.close();

		UserFunctions userFunctions = new UserFunctions(context);
		for (ContentValues row : rows) {
			String masterId = row.getAsString("masterId");
			String imageName = row.getAsString("imageName");
			// The form data travels as the description argument.
			JSONObject jsonObject = userFunctions.prepareJsonAndUpload(masterId, row.getAsString("lat"),
					row.getAsString("lon"), row.getAsString("accuracy"), row.getAsString("altitude"), imageName,
					formData(masterId), row.getAsString("category"), row.getAsString("categoryId"),
					sessions.loginId, sessions.sessionId, row.getAsString("capturedTimeStamp"),
					row.getAsString("gpsTimeStamp"), userFunctions.getDateTime(), row.getAsString("extraData"),
					totalPicturesCaptured(masterId));

			if (jsonObject != null && "success".equals(jsonObject.optString("status"))) {
				markUploaded(imageName, masterId);
				notifyUploaded(jsonObject.getString("id"), jsonObject.getString("message"));
			}
		}
	}

	/**
	 * The pending form data of a master record, its rows' json joined into one JSON array text.
	 */
	private String formData(String masterId) {
		List<String> jsons = new ArrayList<String>();
		DBFormData dbFormData = new DBFormData(context);
		dbFormData.open();
		Cursor c = dbFormData.getFormData(masterId);
		while (c.moveToNext()) {
			jsons.add(c.getString(c.getColumnIndex("json")));
		}
		c.close();
		dbFormData.close();
		return "[" + TextUtils.join(",", jsons) + "]";
	}

	private String totalPicturesCaptured(String masterId) {
		DBGeolog dbGeolog = new DBGeolog(context);
		dbGeolog.open();
		Cursor c = dbGeolog.totalPicturesCaptured(masterId);
		c.moveToFirst();
		String totalRecords = c.getString(c.getColumnIndex("totalRecords"));
		c.close();
		dbGeolog.close();
		return totalRecords;
	}

	private void markUploaded(String imageName, String masterId) {
		DBGeolog dbGeolog = new DBGeolog(context);
		dbGeolog.open();
		dbGeolog.updateRecord(imageName, "uploaded");
		dbGeolog.close();

		// updateStatus is a raw UPDATE: it runs only when the cursor is moved.
		DBFormData dbFormData = new DBFormData(context);
		dbFormData.open();
		Cursor c = dbFormData.updateStatus("uploaded", masterId);
		c.moveToFirst();
		c.close();
		dbFormData.close();
	}

	/**
	 * Both notification classes show nothing unless UPLOAD_NOTIFICATION is "on".
	 */
	private void notifyUploaded(String id, String message) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			new NotificationUpload(context).process(id, message);
		} else {
			new NotificationUpload2(context).process(id, message);
		}
	}
}
