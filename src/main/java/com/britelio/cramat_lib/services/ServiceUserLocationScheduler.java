/*
 * Scheduled job that, while the session is valid, waits for one location from ServiceGPS and posts
 * it with the device's mock-location checks. It then schedules the next run using the session's
 * user-location timer. The next run and jobFinished both happen only in the location callback, so
 * the job stays open until a location arrives.
 */
package com.britelio.cramat_lib.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.scheduler.Util;
import com.britelio.cramat_lib.tamperGPS.MockLocations;

/**
 * User-location job: takes one GPS fix, sends it with the mock-location flags, then schedules
 * its next run USER_LOCATION_TIMER minutes later.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceUserLocationScheduler extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (!new Sessions(this).validateSession()) {
            return false;
        }
        ServiceGPS.oneFix(this, new LocationListener() {
            public void onLocationChanged(Location location) {
                uploadUserLocation(location);
                // Scheduled only after uploadUserLocation returns; that method catches every
                // exception, so a failed post still schedules the next run.
                Util.scheduleUserLocationJob(ServiceUserLocationScheduler.this,
                        new Sessions(ServiceUserLocationScheduler.this).userLocationTimer);
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void uploadUserLocation(Location location) {
        try {
            Sessions sessions = new Sessions(this);
            UserFunctions userFunctions = new UserFunctions(this);
            MockLocations mockLocations = new MockLocations(this);
            // Latitude, longitude and altitude are narrowed to float. isMock is "Y" only when this
            // location came from a mock provider, while the mock setting and mock-app list come
            // from MockLocations.
            userFunctions.uploadUserLocation((float) location.getLatitude(), (float) location.getLongitude(),
                    location.getAccuracy(), (float) location.getAltitude(), sessions.loginId, sessions.sessionId,
                    userFunctions.getDateTime(), ServiceGPS.gpsTimeStamp(location),
                    location.isFromMockProvider() ? "Y" : "N", mockLocations.isMockSettingsON(),
                    mockLocations.areThereMockPermissionApps(), mockLocations.mockAppsList().toString(),
                    location.getProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
