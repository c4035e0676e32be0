/*
 * Logs in through the login form against the backend. Good credentials pass through ActivityMain,
 * which syncs, on to the dashboard and fill MY_SHARED_PREF. A wrong password and an empty email
 * each toast the backend's failure text and leave the preferences empty. With the backend stopped,
 * the toast reports a network error and the progress dialog is dismissed.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.cramat_lib.activities.ActivityMain;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Host;

/** Job 2: log in, with a good account, a wrong password, an empty email and the backend down. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodAccountSavesTheSessionSyncsAndReachesTheDashboard() {
		Host host = new Host().launch();
		host.type("email", Host.EMAIL);
		host.type("password", Host.PASSWORD);
		host.click("btnLogin");
		host.until(() -> host.showing(ActivityMain.class));
		// ActivityMain receives an extra naming the login screen as the source of the request; it
		// is checked before the app moves on to the dashboard.
		assertEquals("requestFromActivityLogin", host.current().getIntent().getStringExtra("settings"));
		host.until(() -> host.showing(ActivityDashboard.class));
		SharedPreferences prefs = host.app.getSharedPreferences("MY_SHARED_PREF", 0);
		// "1001" is the login id the test account gets from the backend; other tests build names
		// and checks on the same id.
		assertEquals("1001", prefs.getString("LOGIN_ID", null));
		assertFalse(prefs.getString("SESSION_ID", "").isEmpty());
		assertEquals(Host.EMAIL, prefs.getString("EMAIL_ID", null));
		assertNotNull(prefs.getString("LANGUAGE", null));
		assertEquals("Y", prefs.getString("IS_SYNCED", null));
		assertNotNull(prefs.getString("SIDE_MENU_CATS", null));
	}

	@Test
	public void wrongPasswordOrEmptyEmailToastsTheBackendsMessage() {
		Host host = new Host().launch();
		host.type("email", Host.EMAIL);
		host.type("password", "wrong");
		host.click("btnLogin");
		// The test waits on the toast count rather than the text, because both failures show the
		// same message; counts 1 and then 2 tell them apart.
		host.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Login Failed Invalid email or password", ShadowToast.getTextOfLatestToast());
		host.type("email", "");
		host.type("password", Host.PASSWORD);
		host.click("btnLogin");
		host.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Login Failed Invalid email or password", ShadowToast.getTextOfLatestToast());
		assertTrue(host.showing(ActivityLogin.class));
		// A failed login writes nothing at all to the preferences.
		assertTrue(host.app.getSharedPreferences("MY_SHARED_PREF", 0).getAll().isEmpty());
	}

	@Test
	public void withTheBackendDownLoginSaysSoAndClosesItsProgressDialog() {
		Host host = new Host().launch();
		// Stopped after launch so that the login screen itself loads normally. The finally block
		// restarts it so that later tests in the run find it up.
		Backend.stop();
		try {
			host.type("email", Host.EMAIL);
			host.type("password", Host.PASSWORD);
			host.click("btnLogin");
			host.until(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("Network Error, Please try again", ShadowToast.getTextOfLatestToast());
			// The dialog opened for the request must be dismissed after the failure, not left
			// showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(host.showing(ActivityLogin.class));
		} finally {
			Backend.start();
		}
	}
}
