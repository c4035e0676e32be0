/*
 * Uploads pending geolog captures through ServiceUpload and through the scheduled upload job. The
 * checks cover rows with a fix being uploaded and notified, rows without a fix staying pending,
 * and failed runs from a stale session or a stopped backend leaving rows pending. They also cover
 * a file with no extension, a deflated reply with multi-byte text, and uploads without phone-state
 * permission. Each capture gets a unique name, so the backend's upload folder can be checked for
 * exactly one matching file.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.britelio.cramat_lib.library.HttpConnection;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.scheduler.Util;
import com.britelio.cramat_lib.services.ServiceUpload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;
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
		// A latitude of 0.0 is the capture without a fix; it must stay pending while the other two
		// upload.
		String a = capture("30.901"), b = capture("31.634"), noFix = capture("0.0");
		host.app.startService(new Intent(host.app, ServiceUpload.class));
		host.pump();
		host.until(() -> status(a).equals("uploaded") && status(b).equals("uploaded"));
		assertEquals("pending", status(noFix));
		assertTrue(received(a) && received(b));
		// Two notifications are expected once the run ends, and the screen lists the
		// upload-received one.
		host.until(() -> notifications() == 2);
		assertTrue(host.screen(), host.screen().contains("notification: Cramat - Upload received"));
	}

	@Test
	public void failedUploadsStayPendingAndNoNotificationWhenOff() throws Exception {
		host = new Host().signIn();
		Sessions sessions = new Sessions(host.app);
		// Notifications are off, so the final successful upload must leave none.
		sessions.SavePreferences("UPLOAD_NOTIFICATION", "off");
		String a = capture("30.901");

		// With a stale session id the upload is refused and the row stays pending.
		sessions.SavePreferences("SESSION_ID", "stale");
		uploadJob();
		assertEquals("pending", status(a));
		// Restores the real id: sessions was read before the stale write, so its field still holds
		// the signed-in id.
		sessions.SavePreferences("SESSION_ID", sessions.sessionId);

		// A stopped backend also leaves the row pending; the finally block restarts it for later
		// runs and tests.
		Backend.stop();
		try {
			uploadJob();
			assertEquals("pending", status(a));
		} finally {
			Backend.start();
		}

		// The third run, with a good session and the backend up, uploads the row.
		uploadJob();
		host.until(() -> status(a).equals("uploaded"));
		assertTrue(received(a));
		assertEquals(0, notifications());
	}

	@Test
	public void aFileWithoutAKnownExtensionUploads() throws Exception {
		host = new Host().signIn();
		Sessions s = new Sessions(host.app);
		// This name has no extension, unlike capture(), which adds .jpg.
		String name = "1001_" + System.nanoTime();
		host.capture(name, "m" + name, "30.901", "2024-01-01 10:00:00");
		// Calls the upload request directly with its positional arguments; only the reply's status
		// is checked.
		JSONObject reply = new UserFunctions(host.app).uploadImage(name, "Garbage", "1", "", "30.901", "75.8573",
				"12.0", "250.0", s.loginId, s.sessionId, "2024-01-01 10:00:00", "2024-01-01 10:00:00",
				"2024-01-01 10:00:01", "", "gps", "N", "N", "", "[]");
		assertEquals("success", reply.getString("status"));
	}

	@Test
	public void aDeflatedReplyKeepsItsMultiByteCharacters() throws Exception {
		// The non-ASCII characters are written as escapes, and each takes three bytes in UTF-8, so
		// decoding byte by byte would split them.
		String reply = "{\"message\":\"\u0a05\u0a2a\u0a32\u0a4b\u0a21 \u0a39\u0a4b \u0a17\u0a3f\u0a06\"}";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the stream, so the deflater finishes and writes its trailer
		// before the bytes are read.
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(reply.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(reply, HttpConnection.ReadDeflatedData(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void capturesUploadWhenThePhoneStateMayNotBeRead() throws Exception {
		host = new Host().signIn();
		// The phone-state permission is denied so the upload runs without reading phone state.
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		String a = capture("30.901");
		uploadJob();
		host.until(() -> status(a).equals("uploaded"));
		assertTrue(received(a));
	}

	/** Runs the upload job and waits for its upload to end. */
	private void uploadJob() {
		// The job is scheduled and pending jobs are run. The wait then lasts until no live
		// thread's class name starts with the Upload class prefix, so the run has ended before the
		// caller checks.
		Util.scheduleUploadJob(host.app);
		host.runJobs();
		host.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.britelio.cramat_lib.upload.Upload")));
	}

	/** A pending row as the camera leaves it; returns its image name. */
	private String capture(String lat) throws Exception {
		// nanoTime keeps names unique within the run, so received() can match exactly one file;
		// "1001_" is the test account's login id.
		String name = "1001_" + System.nanoTime() + ".jpg";
		host.capture(name, "m" + name, lat, "2024-01-01 10:00:00");
		return name;
	}

	private String status(String name) {
		return host.geolog(name, "status");
	}

	private static boolean received(String name) {
		// The backend saves each upload with a prefix and "_" before the image name. A missing
		// folder gives null and so false, and only one match counts, so a second copy fails the
		// check.
		File[] files = new File("target/backend/upload").listFiles((dir, f) -> f.endsWith("_" + name));
		return files != null && files.length == 1;
	}

	private int notifications() {
		// Counts the notifications active at this moment; the notifications-off test needs 0.
		return ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
	}
}
