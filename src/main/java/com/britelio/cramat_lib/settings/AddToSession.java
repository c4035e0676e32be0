/*
 * Copies app settings and two category lists from a server JSON reply into Sessions preferences.
 * process first saves the "webviewCats" and "sideMenuCats" arrays through their helpers. It then
 * reads every key of the "settings" object into fields, clears stored session values with
 * removeVars and writes all the fields back with setSessionVariables. The write comes after the
 * clear, so the clear cannot remove the new values. If any settings key is missing, getString
 * throws before removeVars runs, so the old session stays apart from the two category arrays,
 * which are already saved.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;

import com.britelio.cramat_lib.library.Sessions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding custom settings and cats to the sessions and session manager, making them globally available.
 *
 */

public class AddToSession {

    /**
     * These fields carry values only from the read phase of process to setSessionVariables; on a
     * reused instance they keep the last values they were given.
     */
    private Context context;
    private String dashboardMessage;
    private String imageWidth;
    private String imageHeight;
    private String videoWidth;
    private String videoHeight;
    private String videoBitRate;
    private String videoFrameRate;
    private String videoTimer;
    private String lastKnownLocation;
    private String minAccuracy;
    private String maxAccuracy;
    private String locationInfo;
    private String locationInfoTimer;
    private String sharingMessage;
    private String uploadNotification;
    private String uploadUrl;
    private String userLocationTimer;
    private String uploadLimit;
    private String currentVersion;
    private String webviewCats;
    private String sideMenuCats;

    public AddToSession(Context context_) {
        context = context_;
    }

    public void process(JSONObject jsonObject) {

        try {
            JSONObject jObject = jsonObject.getJSONObject("settings");
            // An empty settings object skips everything, including the category arrays.
            if(jObject.length() != 0) {

                // Reset media and message settings
                dashboardMessage = null;
                imageWidth = null;
                imageHeight = null;
                videoWidth = null;
                videoHeight = null;
                videoBitRate = null;
                videoFrameRate = null;
                videoTimer = null;
                sharingMessage = null;

                // Each helper returns null when its array is missing, and process keeps going;
                // null is then passed to SavePreferences for that key.
                webviewCats = webviewCats(jsonObject);
                sideMenuCats = sideMenuCats(jsonObject);
                // Each settings key is required: the first missing one throws, skipping removeVars
                // and setSessionVariables.
                dashboardMessage = jObject.getString("dashboardMessage");
                imageWidth = jObject.getString("imageWidth");
                imageHeight = jObject.getString("imageHeight");
                videoWidth = jObject.getString("videoWidth");
                videoHeight = jObject.getString("videoHeight");
                videoBitRate = jObject.getString("videoBitRate");
                videoFrameRate = jObject.getString("videoFrameRate");
                videoTimer = jObject.getString("videoTimer");
                lastKnownLocation = jObject.getString("lastKnownLocation");
                minAccuracy = jObject.getString("minAccuracy");
                maxAccuracy = jObject.getString("maxAccuracy");
                locationInfo = jObject.getString("locationInfo");
                locationInfoTimer = jObject.getString("locationInfoTimer");
                sharingMessage = jObject.getString("sharingMessage");
                uploadNotification = jObject.getString("uploadNotification");
                uploadUrl = jObject.getString("uploadUrl");
                userLocationTimer = jObject.getString("userLocationTimer");
                uploadLimit = jObject.getString("uploadLimit");
                currentVersion = jObject.getString("currentVersion");
                removeVars(); // Clear Session
                setSessionVariables(); // Add Session

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the "webviewCats" array as JSON text under WEBVIEW_CATS right away and returns the
     * same text; errors are caught here, so the caller gets null.
     */
    private String webviewCats(JSONObject jsonObject) {
        JSONArray jArray;
        String value = null;
        try {
            jArray = jsonObject.getJSONArray("webviewCats");
            value = jArray.toString();
            Sessions session = new Sessions(context);
            session.SavePreferences("WEBVIEW_CATS", value); // Session
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as webviewCats, but for "sideMenuCats", saved under SIDE_MENU_CATS.
     */
    private String sideMenuCats(JSONObject jsonObject) {
        JSONArray jArray;
        String value = null;
        try {
            jArray = jsonObject.getJSONArray("sideMenuCats");
            value = jArray.toString();
            Sessions session = new Sessions(context);
            session.SavePreferences("SIDE_MENU_CATS", value); // Session
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes 21 keys, each the upper-snake-case form of its settings name; the two category keys
     * are written again here because removeVars ran after their first save.
     */
    private void setSessionVariables() {
        Sessions sessions = new Sessions(context);
        sessions.SavePreferences("DASHBOARD_MESSAGE", dashboardMessage); // Dashboard Message
        sessions.SavePreferences("IMAGE_WIDTH", imageWidth);
        sessions.SavePreferences("IMAGE_HEIGHT", imageHeight);
        sessions.SavePreferences("VIDEO_WIDTH", videoWidth);
        sessions.SavePreferences("VIDEO_HEIGHT", videoHeight);
        sessions.SavePreferences("VIDEO_BIT_RATE", videoBitRate);
        sessions.SavePreferences("VIDEO_FRAME_RATE", videoFrameRate);
        sessions.SavePreferences("VIDEO_TIMER", videoTimer);
        sessions.SavePreferences("LAST_KNOWN_LOCATION", lastKnownLocation);
        sessions.SavePreferences("MIN_ACCURACY", minAccuracy);
        sessions.SavePreferences("MAX_ACCURACY", maxAccuracy);
        sessions.SavePreferences("LOCATION_INFO", locationInfo); // Location info
        sessions.SavePreferences("LOCATION_INFO_TIMER", locationInfoTimer); // Location info timer
        sessions.SavePreferences("SHARING_MESSAGE", sharingMessage); // Sharing message
        sessions.SavePreferences("UPLOAD_NOTIFICATION", uploadNotification); // Upload notification
        sessions.SavePreferences("UPLOAD_URL", uploadUrl); // Upload URL
        sessions.SavePreferences("USER_LOCATION_TIMER", userLocationTimer); // User location timer
        sessions.SavePreferences("UPLOAD_LIMIT", uploadLimit); // User upload limit
        sessions.SavePreferences("WEBVIEW_CATS", webviewCats); // Web view cats
        sessions.SavePreferences("SIDE_MENU_CATS", sideMenuCats); // Side menu cats
        sessions.SavePreferences("CURRENT_VERSION", currentVersion);
    }

    // Remove stored session variables
    private void removeVars() {
        // Delegates the clearing to Sessions.removeSessionVars and must run before
        // setSessionVariables.
        Sessions sessions = new Sessions(context);
        sessions.removeSessionVars();
    }

}
