package com.britelio.cramat_lib.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.scheduler.Util;
import com.britelio.cramat_lib.upload.Upload;

/**
 * Upload job: starts the upload, which runs on its own background thread, and schedules its
 * next run. The job itself is finished when this returns.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceUploadScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (new Sessions(this).validateSession()) {
            new Upload(this);
            Util.scheduleUploadJob(this);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
