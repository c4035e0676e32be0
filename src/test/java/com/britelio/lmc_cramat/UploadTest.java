package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.scheduler.Util;
import com.britelio.cramat_lib.services.ServiceUpload;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import host.Host;

/** Job 14: uploading the pending captures, by ServiceUpload and by the upload job. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private Host host;

	@Test
	public void pendingRowsWithAFixGoToTheBackendInOneRunAndNotify() throws Exception {
		host = new Host().signIn();
		String a = capture("30.901"), b = capture("31.634"), noFix = capture("0.0");
		host.app.startService(new Intent(host.app, ServiceUpload.class));
		host.pump();
		host.until(() -> status(a).equals("uploaded") && status(b).equals("uploaded"));
		assertEquals("pending", status(noFix));
		assertTrue(received(a) && received(b));
		host.until(() -> notifications() == 2);
		assertTrue(host.screen(), host.screen().contains("notification: Cramat - Upload received"));
	}

	@Test
	public void failedUploadsStayPendingAndNoNotificationWhenOff() throws Exception {
		host = new Host().signIn();
		Sessions sessions = new Sessions(host.app);
		sessions.SavePreferences("UPLOAD_NOTIFICATION", "off");
		String a = capture("30.901");

		sessions.SavePreferences("SESSION_ID", "stale");
		uploadJob();
		assertEquals("pending", status(a));
		sessions.SavePreferences("SESSION_ID", sessions.sessionId);

		Backend.stop();
		try {
			uploadJob();
			assertEquals("pending", status(a));
		} finally {
			Backend.start();
		}

		uploadJob();
		host.until(() -> status(a).equals("uploaded"));
		assertTrue(received(a));
		assertEquals(0, notifications());
	}

	/** Runs the upload job and waits for its upload to end. */
	private void uploadJob() {
		Util.scheduleUploadJob(host.app);
		host.runJobs();
		host.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.britelio.cramat_lib.upload.Upload")));
	}

	/** A pending row as the camera leaves it; returns its image name. */
	private String capture(String lat) throws Exception {
		String name = "1001_" + System.nanoTime() + ".jpg";
		host.capture(name, "m" + name, lat, "2024-01-01 10:00:00");
		return name;
	}

	private String status(String name) {
		return host.geolog(name, "status");
	}

	private static boolean received(String name) {
		File[] files = new File("target/backend/upload").listFiles((dir, f) -> f.endsWith("_" + name));
		return files != null && files.length == 1;
	}

	private int notifications() {
		return ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
	}
}
