/*
 * Pushes data maps into the app as messages and reads what the backend recorded as numbered JSON
 * files under target/backend. The first test checks the token registered at sign-in. It then sends
 * a message with notifyInApp "Y", which reloads the dashboard, is logged and opens an in-app page,
 * and one with "N", which opens the browser. The second test sends a command map that stores a
 * master row, runs SQL and returns CSV, and recalls a resized image and the database file. Request
 * counts taken beforehand locate each new file.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.db.DBMaster;
import com.britelio.lmc_cramat.activities.ActivityDashboard;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 18: push messages, their notification and commands, and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void messageNotifiesReloadsTheDashboardIsLoggedAndOpensItsPage() throws Exception {
		// Counts are taken before launch so the next request of each action is tokens + 1 and logs
		// + 1, whatever earlier tests left.
		int tokens = Host.received("registerFcm"), logs = Host.received("fcmLog");
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class) && received("registerFcm", tokens + 1) != null);
		JSONObject token = received("registerFcm", tokens + 1);
		// The regId must equal the Firebase token. loginId is compared as text so that a number
		// and a string both match.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), token.getString("regId"));
		assertEquals("1001", token.get("loginId").toString());

		// Kept so that a new dashboard can be told apart from the one open before the push, which
		// the push replaces.
		Activity dashboard = host.current();
		String url = "http://127.0.0.1/notice/42";
		host.push(message("Water supply", "No water on Monday", url, "Y"));
		host.until(() -> host.current() != dashboard && host.showing(ActivityDashboard.class)
				&& received("fcmLog", logs + 1) != null);
		assertEquals("Water supply", received("fcmLog", logs + 1).getJSONObject("fcm").getString("title"));
		Notification notification = notifications(host).get(0);
		assertEquals("Water supply", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("No water on Monday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// For a notifyInApp "Y" message, opening the notification shows the pushed url in the
		// in-app webview.
		host.openNotification();
		host.until(() -> host.showing(ActivityWebview.class) && host.screen().contains("page: Notification")
				&& host.screen().contains(url));

		String news = "https://example.org/news";
		host.push(message("News", "Read more", news, "N"));
		// Waits until the first notification listed carries the second message's title.
		host.until(() -> notifications(host).get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()
				.equals("News"));
		host.openNotification();
		// With notifyInApp "N", the url leaves the app as an ACTION_VIEW intent, the last one
		// recorded.
		Intent browser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(news, browser.getDataString());
	}

	@Test
	public void commandsStoreTheMasterRecordAndSendTheSqlRowsTheImageAndTheDatabase() throws Exception {
		Host host = new Host().signIn();
		File folder = new File(Environment.getExternalStorageDirectory(), host.app.getString(R.string.imagesFolder));
		folder.mkdirs();
		// An 880x440 image is written into the app's images folder so that recallImage can find it
		// by name.
		ImageIO.write(new BufferedImage(880, 440, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "recall.jpg"));
		int sql = Host.received("sql"), images = Host.received("imageRecall"), dbs = Host.received("dbRecall");
		Map<String, String> data = new HashMap<>();
		// The master record is sent as a JSON string with id 7; its extras field is itself an
		// escaped JSON string.
		data.put("master", "{\"id\":7,\"name\":\"Survey\",\"status\":\"on\",\"extras\":\"{}\",\"formId\":\"1\"}");
		data.put("sql", "SELECT id, name FROM master ORDER BY id");
		data.put("recallImage", "recall.jpg");
		data.put("recallDb", "Y");
		host.push(data);
		host.until(() -> received("sql", sql + 1) != null && received("imageRecall", images + 1) != null
				&& received("dbRecall", dbs + 1) != null);

		DBMaster master = new DBMaster(host.app);
		master.open();
		Cursor c = master.getMasterRecords();
		assertTrue(c.moveToLast());
		// The pushed row is the last master row, read as column 0 (id) and column 2 (name).
		assertEquals("7 Survey", c.getInt(0) + " " + c.getString(2));
		c.close();
		master.close();

		JSONObject sent = received("sql", sql + 1);
		String csv = read("sql/" + sent.getString("file"));
		// The CSV quotes every header and value, and it lists the existing row with id 1 before
		// the pushed row 7. The same text is also written to the images folder under the file name
		// the request carries.
		assertEquals("\"id\",\"name\"\n\"1\",\"General\"\n\"7\",\"Survey\"\n", csv);
		assertEquals(csv, new String(Files.readAllBytes(
				new File(folder, sent.getJSONObject("data").getString("fileName")).toPath()), StandardCharsets.UTF_8));

		BufferedImage image = ImageIO.read(new File("target/backend/imageRecall/"
				+ received("imageRecall", images + 1).getString("image")));
		// 880x440 comes back as 800x400, so both sides were scaled by the same factor and the 2:1
		// ratio is kept.
		assertEquals("800x400", image.getWidth() + "x" + image.getHeight());

		String db = read("dbRecall/" + received("dbRecall", dbs + 1).getString("db"));
		// The database is sent as the raw SQLite file, whose header begins with this text.
		assertTrue(db.startsWith("SQLite format 3"));
		// a message without notifyInApp shows no notification
		assertTrue(notifications(host).isEmpty());
	}

	/**
	 * Builds the four keys of a notification message.
	 */
	private static Map<String, String> message(String title, String text, String url, String notifyInApp) {
		Map<String, String> data = new HashMap<>();
		data.put("title", title);
		data.put("message", text);
		data.put("url", url);
		data.put("notifyInApp", notifyInApp);
		return data;
	}

	private static List<Notification> notifications(Host host) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** Request n that the backend stand-in received for an action, null until it is complete. */
	private static JSONObject received(String action, int n) {
		// Any read or parse failure, such as a missing or half-written file, returns null, so
		// callers can keep polling.
		try {
			return new JSONObject(read(action + "/" + n + ".json"));
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(String path) throws Exception {
		// ISO-8859-1 maps each byte to one char, so binary files such as the database read into a
		// String without decoding errors. ASCII text reads the same as it would in UTF-8.
		return new String(Files.readAllBytes(new File("target/backend/" + path).toPath()), StandardCharsets.ISO_8859_1);
	}
}
