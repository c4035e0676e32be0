package com.britelio.cramat_lib.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.alarm.Alarm;
import com.britelio.cramat_lib.dashboard.DashboardThread;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.scheduler.Util;
import com.britelio.cramat_lib.services.ServiceSettings;

/*
 * This is the main activity, which will be loaded when user has successfully logged in
 */

public class ActivityMain extends ActivityBaseNavigation {

    private String TAG = "ActivityMain.java";
    private DashboardThread dashboardThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Redirect to the login screen if the session is not valid
        checkValidation();

        activityHandler();

    }

    /**
     * Handling process related to same activity ....
     */

    private void activityHandler() {

        // Repeats the session check, so the loading view, the services and the jobs start only for
        // a logged-in user.
        if (sessions.validateSession()) {

            RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
            View view = getLayoutInflater().inflate(R.layout.loading, null);
            addLayout.addView(view);

            //Refreshing settings on user demand
            reloadSettings();

            //Refreshing settings when app is upgraded
            reloadSettingsOnUpgrade();

            // Below Lollipop the periodic work restarts through alarms. From Lollipop on, it is
            // scheduled as jobs through Util.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                resetAlarm();

            } else {

                Util.scheduleSettingsJob(this);
                Util.scheduleUploadJob(this);
                Util.scheduleGPSJob(this);
                Util.scheduleUserLocationJob(this, sessions.userLocationTimer);

            }

            // Dashboard Data renderer
            dashboardThread = new DashboardThread(this);

        }

    }

    /**
     * Resets Alarms
     */

    private void resetAlarm() {

        startServices();

    }

    private void reloadSettings() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String request = bundle.getString("settings");
            if (request != null) {
                // Settings are fetched only when the screen is opened from login or
                // reload-settings. Other launches use the stored settings.
                if ((request.equals("requestFromActivityReloadSettings")) || (request.equals("requestFromActivityLogin"))) {

                    Intent intent = new Intent(this, ServiceSettings.class);
                    startService(intent);

                }
            }
        }
    }

    private void reloadSettingsOnUpgrade() {

        // A null stored version skips the upgrade check.
        if (sessions.versionName != null) {

            UserFunctions userFunctions = new UserFunctions(this);
            String versionName = userFunctions.getVersionName();

            if (!sessions.versionName.equals(versionName)) {

                sessions.SavePreferences("SYNC_ON_REQUEST", "Y");

                // IS_SYNCED "N" makes the dashboard and reload-settings items show the waiting
                // toast until it becomes "Y" again.
                sessions.SavePreferences("IS_SYNCED", "N");

                Intent intent = new Intent(this, ServiceSettings.class);
                startService(intent);

            }

        }

    }

    private void startServices() {

        Alarm alarm = new Alarm();

        // Restarting the alarm
        alarm.stopAlarm(this);
        alarm.startAlarm(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
