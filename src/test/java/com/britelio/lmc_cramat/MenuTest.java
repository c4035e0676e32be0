/*
 * Checks the drawer menu in three states: logged out, logged in after a sync, and logged in before
 * a sync with no menu categories or share message. Each item is clicked and the screen it opens is
 * checked. The logged-in run also checks the header's email and version and the share button's
 * chooser intent, and it ends by logging out.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.britelio.cramat_lib.activities.ActivityForgotPassword;
import com.britelio.cramat_lib.activities.ActivityLanguage;
import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.cramat_lib.activities.ActivityMain;
import com.britelio.cramat_lib.activities.ActivityPendingUploads;
import com.britelio.cramat_lib.activities.ActivityRegister;
import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Jobs 3 and 7: the drawer menu, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void loggedOutMenuOpensLoginRegisterForgotPasswordAndLanguage() {
		Host host = new Host().launch();
		// The screen dump lists the menu as one line of bracketed items. Matching the whole line,
		// trailing newline included, fixes both the order and the end, so an extra item after
		// Language fails.
		assertTrue(host.screen(), host.screen().contains("menu: [Login] [Register] [Forgot Password] [Language]\n"));
		host.menu("Register");
		assertTrue(host.screen(), host.showing(ActivityRegister.class));
		host.menu("Forgot Password");
		assertTrue(host.screen(), host.showing(ActivityForgotPassword.class));
		host.menu("Language");
		assertTrue(host.screen(), host.showing(ActivityLanguage.class));
		host.menu("Login");
		assertTrue(host.screen(), host.showing(ActivityLogin.class));
	}

	@Test
	public void loggedInMenuShowsTheSyncedItemsAndOpensTheirScreens() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		assertTrue(host.screen(), host.screen().contains(
				"menu: [Home] [Pending Uploads] [Reload Settings] [Language] [About Us] [Logout]\n"));
		assertEquals(Host.EMAIL, text(host, "tv_email"));
		assertEquals("Version:1.0", text(host, "current_version"));

		host.click("share_button");
		// The share click is recorded as an external intent instead of being run. The first one is
		// a chooser wrapping an ACTION_SEND whose text is the synced sharing message.
		Intent chooser = host.external.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(new Sessions(host.app).sharingMessage, share.getStringExtra(Intent.EXTRA_TEXT));

		host.menu("About Us");
		// Both conditions are polled together, so the test waits until the webview shows and its
		// page line reads About Us.
		host.until(() -> host.showing(ActivityWebview.class) && host.screen().contains("page: About Us"));
		host.menu("Pending Uploads");
		assertTrue(host.screen(), host.showing(ActivityPendingUploads.class));
		host.menu("Home");
		assertTrue(host.screen(), host.showing(ActivityDashboard.class));
		host.menu("Language");
		assertTrue(host.screen(), host.showing(ActivityLanguage.class));
		host.menu("Reload Settings");
		// Reload Settings toasts that a sync has started and moves to ActivityMain; the menu is
		// used again only after the sync sets IS_SYNCED back to "Y".
		assertEquals(host.app.getString(R.string.toast_sync_started), ShadowToast.getTextOfLatestToast());
		assertTrue(host.screen(), host.showing(ActivityMain.class));
		host.until(() -> "Y".equals(new Sessions(host.app).isSynced));
		host.menu("Logout");
		host.until(() -> host.showing(ActivityLogin.class));
		// After logout, the session id reads back as null.
		assertNull(new Sessions(host.app).sessionId);
	}

	@Test
	public void withoutSyncedMenuOrMessageTheFallbackShowsAndNothingIsShared() throws Exception {
		Host host = new Host().signIn();
		Sessions sessions = new Sessions(host.app);
		// The menu categories are cleared, the sharing message is emptied and the session is
		// marked unsynced, all before launch. This makes the drawer fall back to Reload Settings
		// and Logout and hides the share button.
		sessions.SavePreferences("SIDE_MENU_CATS", null);
		sessions.SavePreferences("SHARING_MESSAGE", "");
		// not synced yet: the dashboard and reload items wait for the sync
		sessions.SavePreferences("IS_SYNCED", "N");
		host.launch();
		assertTrue(host.screen(), host.screen().contains("menu: [Reload Settings] [Logout]\n"));
		assertEquals(View.GONE, host.view("share_button").getVisibility());
		host.menu("Reload Settings");
		// With IS_SYNCED "N", Reload Settings toasts that syncing is in progress instead of the
		// sync-started text.
		assertEquals("Syncing is in progress", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Finds a TextView by id name on the current screen. String.valueOf turns its CharSequence
	 * into a String, so assertEquals compares the content.
	 */
	private static String text(Host host, String id) {
		return String.valueOf(((TextView) host.view(id)).getText());
	}
}
