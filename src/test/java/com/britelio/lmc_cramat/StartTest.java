package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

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
}
