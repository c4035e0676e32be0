/*
 * Scheduled job that, while the session is valid, has ServiceGPS fill stored rows that lack a
 * location. From that call's completion callback it schedules the next GPS job and ends this one.
 */
package com.britelio.cramat_lib.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.scheduler.Util;

/**
 * GPS job: fills the rows captured without a fix, then schedules its next run.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceGpsScheduler extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (!new Sessions(this).validateSession()) {
            return false;
        }
        ServiceGPS.fillRowsWithoutFix(this, new Runnable() {
            public void run() {
                Util.scheduleGPSJob(ServiceGpsScheduler.this);
                jobFinished(params, false);
            }
        });
        // True keeps the job open until jobFinished runs in the callback. An invalid session
        // returns false above and schedules no next run, so the chain stops.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
