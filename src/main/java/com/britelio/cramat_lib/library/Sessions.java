/*
 * Wraps the private MY_SHARED_PREF preferences file: the constructor copies every known key into a
 * public String field, null when absent, and the other methods write or remove keys. The fields
 * are a snapshot taken at construction; SavePreferences and the remove methods change the file but
 * not these fields, so a new Sessions must be built to see the changes. Logout, ImageSize and
 * MinMaxAccuracy each build their own instance.
 */
package com.britelio.cramat_lib.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sessions class maintains the shared preferences.
 * */
public class Sessions {
	private SharedPreferences sharedPreferences;
	private Context context;

	/**
	 * Every value is kept as a String, so numeric settings such as IMAGE_WIDTH or MIN_ACCURACY are
	 * parsed by their callers.
	 */
	public String versionName, loginId, sessionId, dashboardMessage,
			imageWidth, imageHeight, videoWidth, videoHeight, videoBitRate,
			videoFrameRate, videoTimer, lastKnownLocation, minAccuracy,
			maxAccuracy, locationInfo, locationInfoTimer, hash,
			sharingMessage, uploadNotification, uploadUrl, syncOnRequest,
			isSynced, loginEmail, userLocationTimer, uploadLimit, lastDT,
			language, webviewCats, sideMenuCats, currentVersion,
			sessionLoginId, cityName, message;

	public Sessions(Context c) {
		this.context = c;
		// Field names do not always match keys: loginEmail is read from "EMAIL_ID".
		sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

		versionName = sharedPreferences.getString("VERSION_NAME", null);
		loginId = sharedPreferences.getString("LOGIN_ID", null);
		sessionId = sharedPreferences.getString("SESSION_ID", null);
		dashboardMessage = sharedPreferences
				.getString("DASHBOARD_MESSAGE", null);
		imageWidth = sharedPreferences.getString("IMAGE_WIDTH", null);
		imageHeight = sharedPreferences.getString("IMAGE_HEIGHT", null);
		videoWidth = sharedPreferences.getString("VIDEO_WIDTH", null);
		videoHeight = sharedPreferences.getString("VIDEO_HEIGHT", null);
		videoBitRate = sharedPreferences.getString("VIDEO_BIT_RATE", null);
		videoFrameRate = sharedPreferences.getString("VIDEO_FRAME_RATE", null);
		videoTimer = sharedPreferences.getString("VIDEO_TIMER", null);
		lastKnownLocation = sharedPreferences.getString("LAST_KNOWN_LOCATION",
				null);
		minAccuracy = sharedPreferences.getString("MIN_ACCURACY", null);
		maxAccuracy = sharedPreferences.getString("MAX_ACCURACY", null);
		locationInfo = sharedPreferences.getString("LOCATION_INFO", null);
		locationInfoTimer = sharedPreferences.getString(
				"LOCATION_INFO_TIMER", null);
		hash = sharedPreferences.getString("HASH", null);

		sharingMessage = sharedPreferences.getString("SHARING_MESSAGE", null);
		uploadNotification = sharedPreferences.getString(
				"UPLOAD_NOTIFICATION", null);
		uploadUrl = sharedPreferences.getString("UPLOAD_URL", null);
		syncOnRequest = sharedPreferences.getString("SYNC_ON_REQUEST", null);
		isSynced = sharedPreferences.getString("IS_SYNCED", null);
		loginEmail = sharedPreferences.getString("EMAIL_ID", null);
		userLocationTimer = sharedPreferences.getString(
				"USER_LOCATION_TIMER", null);
		uploadLimit = sharedPreferences.getString("UPLOAD_LIMIT", null);
		lastDT = sharedPreferences.getString("LAST_DT", null);
		language = sharedPreferences.getString("LANGUAGE", null);
		webviewCats = sharedPreferences.getString("WEBVIEW_CATS", null);
		sideMenuCats = sharedPreferences.getString("SIDE_MENU_CATS", null);
		currentVersion = sharedPreferences.getString("CURRENT_VERSION", null);
		sessionLoginId = sharedPreferences.getString("SESSION_LOGIN_ID", null);
		cityName = sharedPreferences.getString("CITY_NAME", null);
		message = sharedPreferences.getString("MESSAGE", null);
	}

	/**
	 * Check login status
	 * */
	public boolean validateSession() {
		boolean sessionStatus = false;
		// Only the presence of SESSION_ID at construction counts; its contents are not checked.
		if (this.sessionId != null)
			sessionStatus = true;
		return sessionStatus;
	}

	/**
	 * Saving a value in preferences
	 * */
	public void SavePreferences(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether it succeeded; that result is not used
		// here.
		editor.commit();
	}

	public void removeSharedPreferences() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("SESSION_LOGIN_ID");
		editor.remove("SESSION_ID");
		// clear() empties the whole file, so every key, not only the two removed above, is gone
		// once this commits.
		editor.clear();
		editor.commit();
	}

	/**
	 * Removes a fixed set of keys, some of which this class never reads, in its own commit.
	 */
	private void removeUnusedVariables() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("SESSION_LOGIN_ID");
		editor.remove("CITY_NAME");
		editor.remove("MESSAGE");

		editor.remove("SYNC_CATS_ON_REQUEST");
		editor.remove("SYNC_SETTINGS_ON_REQUEST");
		editor.remove("LAST_TIME");

		editor.remove("CAMERA_STAGES");
		editor.remove("CAMERA_STAGES_TITLE");

		editor.remove("TOP_HEADING");
		editor.commit();
	}

	public void removeSessionVars() {
		// Runs as a separate commit before the removals below, so the two sets of keys are written
		// in two steps.
		removeUnusedVariables();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// LOGIN_ID and SESSION_ID are kept, so validateSession on a new instance still returns
		// true if it did before.
		editor.remove("HASH");

		editor.remove("DASHBOARD_MESSAGE");
		editor.remove("SHARING_MESSAGE");
		editor.remove("SYNC_ON_REQUEST");
		editor.commit();
	}

}
