/*
 * Schedules four one-shot background jobs through Android's JobScheduler, each tied to its own
 * service class and a fixed job id: 0 for settings, 1 for upload, 2 for user location and 3 for
 * GPS. Each method builds a JobInfo with a minimum latency, and all but the settings job also set
 * an override deadline. Each method then fetches the system JobScheduler into the shared static
 * field and schedules the job. Because the ids are fixed, scheduling a job again replaces any
 * pending job with the same id instead of adding a second one.
 */
package com.britelio.cramat_lib.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.services.ServiceGpsScheduler;
import com.britelio.cramat_lib.services.ServiceSettingsScheduler;
import com.britelio.cramat_lib.services.ServiceUploadScheduler;
import com.britelio.cramat_lib.services.ServiceUserLocationScheduler;

/**
 * Responsible for scheduling
 *
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Util {

    /**
     * Holds whichever scheduler was fetched most recently; every schedule method overwrites it
     * before use.
     */
    private static JobScheduler jobScheduler;

    public static void scheduleSettingsJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, ServiceSettingsScheduler.class);
        // Id 0 is the settings job, so a repeat call replaces the pending one; it has no override
        // deadline, so it runs no sooner than an hour later, whenever the system allows.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setMinimumLatency(60 * 60 * 1000); // 1 hour
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    public static void scheduleUploadJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, ServiceUploadScheduler.class);
        JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
        builder.setMinimumLatency(60 * 1000); // 1 minute min wait time
        builder.setOverrideDeadline(120 * 1000); // 2 minutes max wait time
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    /**
     * userLocationTimer is a number of minutes given as text; a null or non-numeric value throws
     * NumberFormatException, which is swallowed, so nothing is scheduled.
     */
    public static void scheduleUserLocationJob(Context context, String userLocationTimer) {

        try {
            int timer = Integer.parseInt(userLocationTimer);
            // Zero or negative minutes turn the user location job off for this call.
            if (timer > 0) {
                ComponentName serviceComponent = new ComponentName(context, ServiceUserLocationScheduler.class);
                JobInfo.Builder builder = new JobInfo.Builder(2, serviceComponent);
                // For a timer of 5 the job waits at least 300000 ms (5 min), and its deadline is
                // 240000 + 300000 = 540000 ms (9 min), giving a fixed four-minute window after the
                // minimum wait.
                builder.setMinimumLatency(timer * 60 * 1000);
                builder.setOverrideDeadline(240000 + timer * 60 * 1000);
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        } catch (NumberFormatException e) {}
    }

    public static void scheduleGPSJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, ServiceGpsScheduler.class);
        JobInfo.Builder builder = new JobInfo.Builder(3, serviceComponent);
        builder.setMinimumLatency(60 * 1000); // 1 minutes min wait time
        builder.setOverrideDeadline(120 * 1000); // 2 minutes max wait time
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    public static void cancelJob(Context context) {
    }

}
