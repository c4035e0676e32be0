/*
 * Syncs the app's settings from the backend. onStartCommand runs the blocking sync on a new thread
 * while the session is valid, and the scheduled settings job calls the same static sync. A reply
 * rebuilds the categories table, passes the reply to each settings processor, records the app
 * version and the synced flag, then sends the device token.
 */
package com.britelio.cramat_lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.britelio.cramat_lib.db.DBCategory;
import com.britelio.cramat_lib.fcm.FirebaseTokenToServer;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.settings.AddCats;
import com.britelio.cramat_lib.settings.AddCities;
import com.britelio.cramat_lib.settings.AddCityCats;
import com.britelio.cramat_lib.settings.AddFormFields;
import com.britelio.cramat_lib.settings.AddMaster;
import com.britelio.cramat_lib.settings.AddToSession;

import org.json.JSONObject;

/**
 * Syncs the settings on a background thread, then stops itself.
 */
public class ServiceSettings extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no valid session nothing is fetched and the service stops at once.
        if (new Sessions(this).validateSession()) {
            Thread thread = new Thread() {
                public void run() {
                    sync(ServiceSettings.this);
                    // stopSelf runs on the worker thread only after sync returns, so the service
                    // stays alive while the sync is in progress.
                    stopSelf();
                }
            };
            thread.start();
        } else {
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not recreate this service just to
        // run it again.
        return START_NOT_STICKY;
    }

    /**
     * Fetches the settings and, when a reply comes, refills the category tables and the session,
     * marks the settings synced and sends the device token. Blocks, so call it off the main
     * thread.
     */
    public static void sync(Context context) {
        Sessions sessions = new Sessions(context);
        UserFunctions userFunctions = new UserFunctions(context);
        JSONObject jsonObject = null;
        try {
            jsonObject = userFunctions.fetchSettings(sessions.loginId, sessions.sessionId, sessions.language);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fetch that threw or returned null leaves the tables, the session and the IS_SYNCED
        // flag as they were.
        if (jsonObject != null) {
            DBCategory dbCategory = new DBCategory(context);
            dbCategory.open();
            // The categories table is dropped and recreated, so it starts empty before the
            // processors below read this reply.
            dbCategory.dropAndCreateCategoriesTable();
            dbCategory.close();

            new AddMaster(context).process(jsonObject);
            new AddCats(context).process(jsonObject);
            new AddCities(context).process(jsonObject);
            new AddCityCats(context).process(jsonObject);
            new AddFormFields(context).process(jsonObject);
            new AddToSession(context).process(jsonObject);

            sessions.SavePreferences("VERSION_NAME", userFunctions.getVersionName());
            // DashboardThread waits for this.
            sessions.SavePreferences("IS_SYNCED", "Y");

            new FirebaseTokenToServer(context);
        }
    }
}
