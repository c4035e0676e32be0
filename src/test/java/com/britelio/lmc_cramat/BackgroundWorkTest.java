/*
 * Robolectric tests for the background work. They check that a signed-in launch schedules the four
 * jobs by id, and that running them syncs settings, uploads a row, fills a row that lacks a
 * location and posts the user's location. They also check that a timer of zero skips the
 * user-location job, which services each Alarm repeat starts, and that jobs which find no session
 * end without rescheduling.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import com.britelio.cramat_lib.alarm.Alarm;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.services.ServiceGPS;
import com.britelio.cramat_lib.services.ServiceGpsScheduler;
import com.britelio.cramat_lib.services.ServiceSettings;
import com.britelio.cramat_lib.services.ServiceSettingsScheduler;
import com.britelio.cramat_lib.services.ServiceUpload;
import com.britelio.cramat_lib.services.ServiceUploadScheduler;
import com.britelio.cramat_lib.services.ServiceUserLocationScheduler;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 16: the scheduled jobs and the Alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

	@Test
	public void jobsDoTheirWorkAndScheduleTheirNextRun() throws Exception {
		Host host = new Host().signIn();
		host.capture("with_fix.jpg", "1", "30.901", "2024-01-01 10:00:00");
		host.capture("without_fix.jpg", "1", "0.0", "2024-01-01 10:00:00");
		host.launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		Map<Integer, String> jobs = jobs(host);
		// Job ids are 0 settings, 1 upload, 2 user location and 3 GPS; the TreeMap keeps them in
		// that order.
		assertEquals(ServiceSettingsScheduler.class.getName(), jobs.get(0));
		assertEquals(ServiceUploadScheduler.class.getName(), jobs.get(1));
		assertEquals(ServiceUserLocationScheduler.class.getName(), jobs.get(2));
		assertEquals(ServiceGpsScheduler.class.getName(), jobs.get(3));

		// Set to "N" so the later "Y" can only come from the settings job running sync.
		new Sessions(host.app).SavePreferences("IS_SYNCED", "N");
		// Turns on the mock-location setting, which the posted location must report as
		// isMockSettingOn "Y".
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		// Counting before the jobs run makes the checks below independent of earlier posts.
		int locations = Host.received("userLocation");
		host.runJobs();
		// the GPS keeps reporting until both waiting jobs have their fix
		host.until(() -> {
			host.gps(30.9012, 75.8571, 8);
			// Four pending jobs again means each job waiting on a location got one and rescheduled
			// itself.
			return jobs(host).size() == 4;
		});
		host.until(() -> "uploaded".equals(host.geolog("with_fix.jpg", "status")));
		assertEquals("Y", new Sessions(host.app).isSynced);
		// The row saved with latitude 0.0 now carries the reported latitude, so the GPS job filled
		// it.
		assertEquals(30.9012, Double.parseDouble(host.geolog("without_fix.jpg", "lat")), 1e-4);
		assertEquals(locations + 1, Host.received("userLocation"));
		// The new post is read from the file numbered one past the earlier count, for example
		// 4.json after 3.
		JSONObject sent = new JSONObject(new String(Files.readAllBytes(
				new File("target/backend/userLocation/" + (locations + 1) + ".json").toPath()), StandardCharsets.UTF_8));
		assertEquals(30.9012, sent.getDouble("lat"), 1e-4);
		assertEquals("N", sent.getString("isMock"));
		assertEquals("Y", sent.getString("isMockSettingOn"));
		assertEquals("gps", sent.getString("locationProvider"));
	}

	@Test
	public void noUserLocationJobForATimerOfZero() throws Exception {
		Host host = new Host().signIn();
		new Sessions(host.app).SavePreferences("USER_LOCATION_TIMER", "0");
		host.launch();
		// With USER_LOCATION_TIMER at 0, only ids 0, 1 and 3 are scheduled; the user-location job,
		// id 2, is left out.
		assertEquals("[0, 1, 3]", jobs(host).keySet().toString());
	}

	@Test
	public void alarmStartsTheServicesOfEachRepeat() {
		Host host = new Host();
		Alarm alarm = new Alarm();
		// A "1min" repeat starts ServiceUpload, then ServiceGPS, and nothing more; a "24min"
		// repeat starts only ServiceSettings.
		alarm.onReceive(host.app, new Intent(host.app, Alarm.class).putExtra("repeat", "1min"));
		assertEquals(ServiceUpload.class.getName(), started(host));
		assertEquals(ServiceGPS.class.getName(), started(host));
		assertNull(shadowOf(host.app).getNextStartedService());
		alarm.onReceive(host.app, new Intent(host.app, Alarm.class).putExtra("repeat", "24min"));
		assertEquals(ServiceSettings.class.getName(), started(host));
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void nothingRunsForALoggedOutSession() throws Exception {
		Host host = new Host().launch();
		assertTrue(jobs(host).isEmpty());
		host.signIn();
		host.capture("with_fix.jpg", "1", "30.901", "2024-01-01 10:00:00");
		host.launch();
		assertEquals(4, jobs(host).size());
		// the session ends while the jobs are scheduled
		new Sessions(host.app).removeSharedPreferences();
		int uploads = Host.received("upload");
		// Every job now sees an invalid session, returns false and schedules no next run. So the
		// pending set empties, the row stays pending and no upload reaches the backend.
		host.runJobs();
		host.gps(30.9012, 75.8571, 8);
		host.settle(500);
		assertTrue(jobs(host).isEmpty());
		assertEquals("pending", host.geolog("with_fix.jpg", "status"));
		assertEquals(uploads, Host.received("upload"));
	}

	/**
	 * Maps each pending job's id to its service class name, sorted by id.
	 */
	private static Map<Integer, String> jobs(Host host) {
		Map<Integer, String> jobs = new TreeMap<>();
		for (JobInfo job : ((JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
				.getAllPendingJobs()) {
			jobs.put(job.getId(), job.getService().getClassName());
		}
		return jobs;
	}

	/**
	 * Pops the next service start recorded by Robolectric, or null when none are left.
	 */
	private static String started(Host host) {
		Intent intent = shadowOf(host.app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
