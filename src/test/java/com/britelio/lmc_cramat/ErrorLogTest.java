/*
 * Drives a signed-in user from the dashboard into the camera and starts a recording. It then
 * deletes the images folder so that stopping the recorder fails. The test checks that the failure
 * text appears on screen. It also checks that the backend writes one new numbered JSON file under
 * target/backend/errorLog, holding the stop message and the saved login and session ids.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityCamera;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 19: a video recording error is sent to the backend's error log. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

	@Test
	public void aRecordingThatCannotBeSavedIsReportedToTheBackend() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		host.click("Register a complaint");
		host.until(() -> host.showing(ActivityCamera.class));
		// The fix is set before the first click on recording, so the recorder starts with a
		// location in place.
		host.gps(30.9010, 75.8573, 12);
		host.click("recording");
		// the storage folder goes away while recording, so the recorder cannot write the video
		File folder = new File(Environment.getExternalStorageDirectory(), host.app.getString(R.string.imagesFolder));
		// listFiles returns null for a folder that does not exist, so this loop relies on the
		// camera having created it. The folder must be emptied first because delete only removes
		// an empty directory.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		assertTrue(folder.delete());
		File log = new File("target/backend/errorLog");
		// Reports left by earlier tests in the same run are counted, so the new one is the next
		// number: with 3 files already there, the test waits for 4.json.
		int before = log.exists() ? log.list((d, name) -> name.endsWith(".json")).length : 0;
		host.click("recording");
		assertTrue(host.screen(), host.screen().contains("ERROR:5 - while stopping media."));
		File received = new File(log, (before + 1) + ".json");
		// The report file may appear after the screen message, so the test polls for it rather
		// than reading it at once.
		host.until(received::exists);
		JSONObject error = new JSONObject(new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
		assertTrue(error.toString(), error.getString("errorMessage").startsWith("stop failed: "));
		Sessions sessions = new Sessions(host.app);
		assertEquals(sessions.loginId, error.getString("login"));
		assertEquals(sessions.sessionId, error.getString("sessionId"));
	}
}
