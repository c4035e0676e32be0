/*
 * Starts the app from the launcher in three states. Logged out, it shows the login screen. Logged
 * in, it reaches the dashboard with four jobs pending. With only a session id saved, the launch
 * sync cannot finish, and the app still reaches the dashboard once its tries run out.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 1: the launcher start, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loggedOutStartShowsTheLoginScreen() {
		Host host = new Host().launch();
		assertTrue(host.screen(), host.showing(ActivityLogin.class));
	}

	@Test
	public void loggedInStartSchedulesTheWorkAndReachesTheDashboard() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		JobScheduler jobs = (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// settings, upload, GPS and (with the synced timer) user location
		assertEquals(4, jobs.getAllPendingJobs().size());
	}

	@Test
	public void loggedInStartWhoseSyncNeverEndsStillReachesTheDashboardAfterItsTries() {
		Host host = new Host();
		// Only a session id is saved, without signIn, so the sync started at launch never
		// completes.
		new Sessions(host.app).SavePreferences("SESSION_ID", "s1");
		host.launch();
		// twelve tries, five seconds apart
		for (int i = 0; i < 20 && !host.showing(ActivityDashboard.class); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			host.pump();
		}
		assertTrue(host.screen(), host.showing(ActivityDashboard.class));
	}
}
