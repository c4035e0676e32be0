/*
 * Covers two ways of changing the language. Logged out, choosing Punjabi saves "pa", switches both
 * the default locale and the current activity's configuration, and lands on the login screen.
 * Logged in, with Punjabi saved before launch, choosing English reloads settings through
 * ActivityMain, and once the sync marks the session synced the language reads "en".
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import com.britelio.cramat_lib.activities.ActivityLogin;
import com.britelio.cramat_lib.activities.ActivityMain;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Job 6: choosing the language, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void loggedOutPunjabiIsSavedAppliedAndLeadsToLogin() {
		Host host = new Host().launch();
		host.menu("Language");
		host.click("punjabi");
		host.click("edit_language");
		assertTrue(host.screen(), host.showing(ActivityLogin.class));
		// Three separate checks: the stored preference, the JVM default Locale and the resources
		// of the screen now showing. A change applied to only one of them fails.
		assertEquals("pa", new Sessions(host.app).language);
		assertEquals("pa", Locale.getDefault().getLanguage());
		assertEquals("pa", host.current().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void loggedInEnglishIsSavedAndSettingsReload() throws Exception {
		Host host = new Host().signIn();
		// Saved before launch so that the dashboard starts in Punjabi, which the next check
		// confirms.
		new Sessions(host.app).SavePreferences("LANGUAGE", "pa");
		host.launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		assertEquals("pa", host.current().getResources().getConfiguration().locale.getLanguage());
		host.menu("Language");
		host.click("english");
		host.click("edit_language");
		// Reload Settings passes on to ActivityMain, which syncs again
		assertEquals(host.app.getString(R.string.toast_sync_started), ShadowToast.getTextOfLatestToast());
		assertTrue(host.screen(), host.showing(ActivityMain.class));
		// Waits for IS_SYNCED to become "Y" before reading the language, since the sync rewrites
		// the session.
		host.until(() -> "Y".equals(new Sessions(host.app).isSynced));
		assertEquals("en", new Sessions(host.app).language);
		assertEquals("en", host.current().getResources().getConfiguration().locale.getLanguage());
	}
}
