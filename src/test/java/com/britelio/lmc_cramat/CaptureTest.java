/*
 * Robolectric tests for the camera screen. A photo is stored only once the accuracy is in range,
 * then passes through the image, category and form dialogs into geolog and form_data and on to the
 * backend. Further tests cover cancelling in each dialog, a broken form field, video with its
 * countdown and timeout, camera switching, and a signature row taking the signed-in user's newest
 * masterId.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityCamera;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Jobs 11, 12 and 13: capture a photo, record a video, camera controls. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private Host host;

	@Test
	public void photoNeedsAccuracyThenGoesThroughTheDialogsToTheBackend() throws Exception {
		dashboard();
		new Sessions(host.app).SavePreferences("LOCATION_INFO_TIMER", "500");
		camera("complaint_button");
		host.gps(31.6340, 74.8723, 80); // near Amritsar, too coarse
		assertEquals("80.0 Meters", text("accuracy"));
		host.until(() -> text("locationInfo").equals("Amritsar"));
		// At 80 m the shutter is refused, with the allowed 0 to 50 range in the toast, and neither
		// a row nor an image file is written.
		host.click("icon_cam");
		assertEquals(host.app.getString(R.string.accuracy_between) + "0 & 50", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("SELECT * FROM geolog").size());
		assertEquals(0, images().length);

		host.settle(1000); // the camera takes a fix a second
		// A 12 m reading is inside the range, so the second press stores the photo.
		host.gps(31.6340, 74.8723, 12);
		host.click("icon_cam");
		// Columns come back as strings in query order. The new row stays "temp" until the dialogs
		// finish.
		String[] row = rows("SELECT imageName, lat, lon, accuracy, status, extraData FROM geolog").get(0);
		assertArrayEquals(new String[] {"31.634", "74.8723", "12.0", "temp"}, new String[] {row[1], row[2], row[3], row[4]});
		assertTrue(new JSONArray(row[5]).getJSONObject(0).getJSONArray("locationData").length() > 0);
		byte[] jpeg = Files.readAllBytes(new File(images()[0].getParentFile(), row[0]).toPath());
		// The first two bytes must be FF D8, the JPEG start-of-image marker, so a real JPEG was
		// saved.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		assertTrue(host.screen().contains("Captured picture\n31.634\n74.8723\n12.0 Meters"));
		assertTrue(((ImageView) host.view("imageView1")).getDrawable() != null);

		host.click("Next");
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		assertEquals("[Garbage, Street Light, Selfie]", names.toString()); // Amritsar's
		host.click("Street Light");
		host.click("Next");
		assertTrue(host.screen(), host.screen().contains("Severity : Low\nNearby\n[School]\n[Hospital]\n[Market]\nContact number"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(13)).setText("9876543210");
		host.click("Hospital");
		host.click("Next");
		// The saved form holds the typed number under editText and the checked option under
		// checkBox.
		JSONObject form = new JSONObject(rows("SELECT json FROM form_data WHERE catId='2'").get(0)[0]);
		assertEquals("9876543210", form.getJSONArray("editText").getJSONObject(0).getString("value"));
		assertEquals("5", form.getJSONArray("checkBox").getJSONObject(0).getString("optionId"));
		// Both tables turn "uploaded" only once the backend accepts the row; the upload marks
		// geolog and form_data together.
		host.until(() -> rows("SELECT * FROM geolog WHERE status='uploaded'").size() == 1
				&& rows("SELECT * FROM form_data WHERE status='uploaded'").size() == 1);

		File received = null;
		// Uploaded files end in "_" plus the image name; the last match is kept.
		for (File f : new File("target/backend/upload").listFiles()) {
			if (f.getName().endsWith("_" + row[0])) {
				received = f;
			}
		}
		assertArrayEquals(jpeg, Files.readAllBytes(received.toPath()));
		// The record's JSON sits beside the file, named by cutting at the first underscore:
		// "7_a.jpg" becomes "7.json".
		JSONObject record = new JSONObject(new String(Files.readAllBytes(
				new File(received.getParent(), received.getName().replaceAll("_.*", ".json")).toPath()), "UTF-8"));
		assertEquals("Street Light", record.getJSONObject("data").getString("category"));
		assertTrue(record.get("formData").toString().contains("9876543210"));
	}

	@Test
	public void cancelInEachDialogCancelsTheRowAndNoStorageIsToasted() throws Exception {
		dashboard();
		// With storage removed, opening the camera only toasts the storage problem; back leaves
		// the camera before storage is restored.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		camera("complaint_button");
		assertEquals(host.app.getString(R.string.media_storage_problem), ShadowToast.getTextOfLatestToast());
		host.back();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera("complaint_button");
		host.gps(30.9010, 75.8573, 12);

		// Each round takes a photo and cancels in a different dialog: image, then category, then
		// form.
		host.click("icon_cam");
		host.click("Cancel"); // image dialog
		host.click("icon_cam");
		host.click("Next");
		host.click("Cancel"); // category dialog
		host.click("icon_cam");
		host.click("Next");
		host.click("Next");
		host.click("Cancel"); // form dialog
		assertEquals(host.app.getString(R.string.toast_cancelled), ShadowToast.getTextOfLatestToast());
		// All three rows end "cancelled", and no form_data row is written, even from the form
		// dialog.
		assertEquals(3, rows("SELECT * FROM geolog WHERE status='cancelled'").size());
		assertEquals(3, rows("SELECT * FROM geolog").size());
		assertEquals(0, rows("SELECT * FROM form_data").size());
	}

	@Test
	public void aFormFieldMissingAKeyShowsTheErrorAndNoFormToSend() throws Exception {
		dashboard();
		DBGeolog db = new DBGeolog(host.app);
		db.open();
		// Renaming the placeHolder key in every form field's JSON leaves the form builder a field
		// missing that key.
		db.db.execSQL("UPDATE form_fields SET json=replace(json, 'placeHolder', 'hint')");
		db.close();
		camera("complaint_button");
		host.gps(30.9010, 75.8573, 12);
		host.click("icon_cam");
		host.click("Next");
		host.click("Garbage");
		host.click("Next");
		// The error is toasted, the dialog closes and the dashboard shows again, so no form can be
		// sent.
		assertEquals("ERROR:1 -> Please try again, click Reload Settings if the problem persist",
				ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.showing(ActivityDashboard.class));
	}

	@Test
	public void videoShowsTheCountdownAndStoresTheMp4WhenStoppedOrTimedOut() throws Exception {
		dashboard();
		// A VIDEO_TIMER of 2000 shows as a countdown from 2 seconds.
		new Sessions(host.app).SavePreferences("VIDEO_TIMER", "2000");
		camera("complaint_button");
		host.gps(30.9010, 75.8573, 12);
		host.click("recording");
		assertEquals("seconds remaining: 2", text("timer"));
		// The second press stops the first video. The third starts another, which ends by timeout
		// and unchecks the toggle.
		host.click("recording");
		host.click("recording");
		host.until(() -> !((ToggleButton) host.view("recording")).isChecked(), 5000);

		List<String[]> videos = rows("SELECT imageName, status FROM geolog");
		assertEquals(2, videos.size());
		for (String[] video : videos) {
			assertTrue(video[0].endsWith(".mp4") && video[1].equals("temp"));
			byte[] mp4 = Files.readAllBytes(new File(images()[0].getParentFile(), video[0]).toPath());
			// Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so each stored file is a real
			// MP4.
			assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
		}
	}

	@Test
	public void onACdmaPhoneARecordingStopsAndIsStoredAfterTheAccuracyHasDropped() throws Exception {
		dashboard();
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		camera("complaint_button");
		host.gps(30.9010, 75.8573, 12);
		host.click("recording");
		host.settle(1000);
		// Accuracy worsens to 80 m during recording; stopping must still store exactly one mp4
		// row.
		host.gps(30.9010, 75.8573, 80);
		host.click("recording");
		assertEquals(1, rows("SELECT * FROM geolog WHERE imageName LIKE '%.mp4'").size());
	}

	@Test
	public void rotateSwitchesCamerasAndCloseOrBackOpenTheDashboard() throws Exception {
		dashboard();
		camera("complaint_button");
		// Each rotate press switches between the back and front cameras, read from the last opened
		// camera id.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, facing());
		host.click("rotate");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, facing());
		host.click("rotate");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, facing());
		host.click("close_cam");
		assertTrue(host.showing(ActivityDashboard.class));

		camera("Selfie"); // the selfie category opens the front camera
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, facing());
		host.back();
		assertTrue(host.showing(ActivityDashboard.class));
	}

	private void dashboard() throws Exception {
		host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
	}

	@Test
	public void aSignatureCopiesTheNewestRowOfTheSignedInUser() throws Exception {
		host = new Host().signIn();
		Sessions sessions = new Sessions(host.app);
		host.capture("own.jpg", "mOwn", "30.901", "2024-01-01 10:00:00");
		// The second capture is newer and saved under another login id, so a newest-row pick that
		// ignored the user would choose it.
		sessions.SavePreferences("LOGIN_ID", "99"); // another user's newer capture
		host.capture("other.jpg", "mOther", "31.634", "2024-01-01 10:05:00");
		// Puts the signed-in user's id back through the Sessions object created before the switch.
		sessions.SavePreferences("LOGIN_ID", sessions.loginId);
		DBGeolog db = new DBGeolog(host.app);
		db.open();
		Cursor c = db.storeSignature("sign.png");
		c.moveToFirst(); // the INSERT runs when its cursor is stepped, as for every such call here
		c.close();
		db.close();
		// The signature copies masterId "mOwn", not the newer "mOther".
		assertEquals("mOwn", host.geolog("sign.png", "masterId"));
	}

	/** Dashboard button → permissions → camera. */
	private void camera(String button) {
		host.click(button);
		host.until(() -> host.showing(ActivityCamera.class));
	}

	private String text(String id) {
		return String.valueOf(((TextView) host.view(id)).getText());
	}

	private static int facing() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
		return info.facing;
	}

	private File[] images() {
		File[] files = new File(Environment.getExternalStorageDirectory(), host.app.getString(R.string.imagesFolder)).listFiles();
		// listFiles gives null when the folder is missing; an empty array is returned instead, so
		// length checks give 0.
		return files == null ? new File[0] : files;
	}

	/**
	 * Runs raw SQL on the app database and returns each row as strings in column order. The cursor
	 * closes with the try block before the database closes.
	 */
	private List<String[]> rows(String sql) {
		DBGeolog db = new DBGeolog(host.app);
		db.open();
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = db.db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
		}
		db.close();
		return rows;
	}
}
