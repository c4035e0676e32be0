/*
 * Robolectric tests for the dashboard after a signed-in launch. They cover its welcome message and
 * category buttons, and the upgrade dialog that appears when the synced CURRENT_VERSION differs
 * from the app's. They also cover launches carrying a url extra that open the page in the app's
 * webview or hand it to an outside viewer.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 9: the dashboard after a sync, its upgrade dialog and a notification's launch extras. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void showsTheMessageAndAButtonPerDefaultAndWebviewCategory() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		assertEquals("Welcome to the field capture app. Tap Complaint or a category to report an issue with a photo.",
				String.valueOf(((TextView) host.view("message")).getText()));
		assertTrue(host.view("complaint_button").isShown());
		List<String> buttons = new ArrayList<>();
		TableLayout table = (TableLayout) host.view("tableLayout");
		// Buttons sit in table rows, so each row's children are read in order.
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				buttons.add(String.valueOf(((TextView) row.getChildAt(j)).getText()));
			}
		}
		assertEquals("[Garbage, Street Light, Selfie, My Complaints]", buttons.toString());
		assertFalse(upgradeDialog(host)); // the synced version is the app's

		// The webview category opens ActivityWebview, which shows the page name and the signed-in
		// user's email.
		host.click("My Complaints");
		host.until(() -> host.showing(ActivityWebview.class) && host.screen().contains("page: My Complaints My Complaints Welcome, " + Host.EMAIL));
	}

	@Test
	public void upgradeDialogShowsWhenTheSyncedVersionDiffers() throws Exception {
		Host host = new Host().signIn();
		// A CURRENT_VERSION of 2.0, unlike the app's own, makes the dashboard offer an upgrade.
		new Sessions(host.app).SavePreferences("CURRENT_VERSION", "2.0");
		host.launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		assertTrue(upgradeDialog(host));
		// Upgrade hands an intent for the app's store page to an outside app, captured in
		// host.external.
		host.click("Upgrade");
		assertEquals("market://details?id=com.britelio.lmc_cramat", String.valueOf(host.external.get(0).getData()));
	}

	@Test
	public void notificationExtrasOpenThePageInTheAppOrTheBrowser() throws Exception {
		Host host = new Host().signIn();
		String url = "http://example.com/news";
		// With notifyInApp "Y" the page stays inside the app, so no outside intent is sent.
		open(host, url, "Y");
		host.until(() -> host.showing(ActivityWebview.class) && host.screen().contains("page: Notification Notification Welcome, "
				+ Host.EMAIL + " " + url));
		assertTrue(host.external.isEmpty());

		// With notifyInApp "N" an ACTION_VIEW intent with the url goes to an outside app instead.
		open(host, url, "N");
		host.until(() -> !host.external.isEmpty());
		assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
		assertEquals(url, String.valueOf(host.external.get(0).getData()));
	}

	/** A tapped notification of a message that came while the app was closed: the launcher, with its data. */
	private static void open(Host host, String url, String notifyInApp) {
		// The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
		// required, as for any start outside an activity.
		host.app.startActivity(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", url).putExtra("notifyInApp", notifyInApp));
		host.pump();
	}

	/**
	 * True when the screen text shows the dialog titled New version available.
	 */
	private static boolean upgradeDialog(Host host) {
		return host.screen().contains("-- dialog\nNew version available");
	}
}
