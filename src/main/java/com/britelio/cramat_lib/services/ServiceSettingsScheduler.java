/*
 * Scheduled job that, while the session is valid, runs ServiceSettings.sync on a worker thread,
 * then schedules the next settings job and ends this one. An invalid session returns false and
 * schedules nothing.
 */
package com.britelio.cramat_lib.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.scheduler.Util;

/**
 * Settings job: syncs the settings on a background thread, then schedules its next run.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceSettingsScheduler extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (!new Sessions(this).validateSession()) {
            return false;
        }
        // onStartJob runs on the main thread and sync blocks, hence the worker thread. Returning
        // true keeps the job open until jobFinished.
        Thread thread = new Thread() {
            public void run() {
                ServiceSettings.sync(ServiceSettingsScheduler.this);
                Util.scheduleSettingsJob(ServiceSettingsScheduler.this);
                jobFinished(params, false);
            }
        };
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
