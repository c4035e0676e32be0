/*
 * Starts ActivityTest from the application context, which needs FLAG_ACTIVITY_NEW_TASK. It checks
 * the screen's toast and the toolbar title and logged-out drawer it gets from the base screen.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.britelio.lmc_cramat.activities.ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Job 20: the test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

	@Test
	public void showsItsToastOverTheBaseScreen() {
		Host host = new Host();
		host.app.startActivity(new Intent(host.app, ActivityTest.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The start goes through the system, so the host is pumped before the activity shows.
		host.pump();
		assertTrue(host.screen(), host.showing(ActivityTest.class));
		assertEquals("Processing.. Please Wait", ShadowToast.getTextOfLatestToast());
		// the base screen: its toolbar title and drawer menu
		assertTrue(host.screen(), host.screen().contains("Cramat\n"));
		assertTrue(host.screen(), host.screen().contains("menu: [Login] [Register] [Forgot Password] [Language]\n"));
	}
}
