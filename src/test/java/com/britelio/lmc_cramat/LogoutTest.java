/*
 * Logs out from the drawer. With the backend up, the server session ends, the two alarms are
 * cancelled, ServiceUserLocationScheduler is stopped, the preferences are cleared and the login
 * screen shows. With the backend down, the logout screen shows a network error and the session id
 * stays saved.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.cramat_lib.activities.ActivityLogout;
import com.britelio.cramat_lib.alarm.Alarm;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.services.ServiceUserLocationScheduler;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import host.Host;

/** Job 17: log out from the drawer, with the backend up and down. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutEndsTheSessionStopsTheWorkClearsThePreferencesAndShowsLogin() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		// the alarms the app sets below Lollipop
		new Alarm().startAlarm(host.app);
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// The session is read before logout because logout clears the preferences; its ids are
		// used in the last check.
		Sessions old = new Sessions(host.app);

		host.menu("Logout");
		host.until(() -> host.showing(ActivityLogin.class));
		assertTrue(host.app.getSharedPreferences("MY_SHARED_PREF", 0).getAll().isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		Intent stopped = shadowOf(host.app).getNextStoppedService();
		assertEquals(ServiceUserLocationScheduler.class.getName(), stopped.getComponent().getClassName());
		// fetchSettings called with the old ids after logout returns status "failed", which shows
		// the backend no longer accepts that session.
		assertEquals("failed", new UserFunctions(host.app).fetchSettings(old.loginId, old.sessionId, "en").getString("status"));
	}

	@Test
	public void withTheBackendDownLogoutShowsANetworkErrorAndKeepsTheSession() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		Backend.stop();
		try {
			host.menu("Logout");
			// Here the error is looked for as text on the screen, and the logout screen stays
			// current.
			host.until(() -> host.screen().contains("Network Error, Please try again"));
			assertTrue(host.showing(ActivityLogout.class));
			SharedPreferences prefs = host.app.getSharedPreferences("MY_SHARED_PREF", 0);
			// The session id is kept, so the user remains logged in.
			assertNotNull(prefs.getString("SESSION_ID", null));
		} finally {
			Backend.start();
		}
	}
}
