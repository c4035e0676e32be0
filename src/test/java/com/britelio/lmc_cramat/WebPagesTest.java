/*
 * Drives the app through Host and checks the URL its web view is asked to load, the text of the
 * fetched page, and how the page screens handle links, the back key and a missing network. Each
 * test builds its own Host. Tests that need a session call signIn before launch, so the session
 * exists when the first activity starts. The loaded helper reads the last URL from the shadow of
 * the web view held in the static field Webview.webview.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britelio.cramat_lib.activities.ActivityForgotPassword;
import com.britelio.cramat_lib.activities.ActivityRegister;
import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.Webview;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Host;

/** Jobs 4, 5 and 10: the register, forgot-password and side-menu web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Without signIn, the drawer reaches both pages. Only the prefix through language= is checked,
	 * so the language value and any later parameters may be anything.
	 */
	@Test
	public void registerAndForgotPasswordPagesLoadFromTheDrawer() {
		Host host = new Host().launch();
		String base = host.app.getString(R.string.baseURL);
		host.menu("Register");
		// Waits for both the activity and the fetched page text, because Host.pump fetches the
		// page only after the activity is on top.
		host.until(() -> host.showing(ActivityRegister.class) && host.screen().contains("page: Register"));
		assertTrue(loaded(host).startsWith(base + "register&language="));
		host.menu("Forgot Password");
		host.until(() -> host.showing(ActivityForgotPassword.class) && host.screen().contains("page: Forgot Password"));
		assertTrue(loaded(host).startsWith(base + "forgotPassword&language="));
	}

	/**
	 * Starts signed in, so the fetched page must show the account's email, and its cookies must
	 * carry the saved session.
	 */
	@Test
	public void sidePageLoadsWithTheSessionDialsTelLinksAndBackStepsToTheDashboard() throws Exception {
		Host host = new Host().signIn().launch();
		String base = host.app.getString(R.string.baseURL);
		host.until(() -> host.showing(ActivityDashboard.class));
		host.menu("About Us");
		host.until(() -> host.showing(ActivityWebview.class) && host.screen().contains("page: About Us") && host.screen().contains("Welcome, " + Host.EMAIL));
		Sessions sessions = new Sessions(host.app);
		String url = loaded(host);
		// signIn stores LANGUAGE as en, so the URL carries language=en. The notifyUrl parameter is
		// the literal text null in this flow.
		assertEquals(base + "aboutUs&language=en&notifyUrl=null", url);
		// Host.loadPages sends these cookies with the fetch, so the cookie for the page URL must
		// hold the session id that signIn saved.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("sessionId=" + sessions.sessionId));

		WebView webView = Webview.webview;
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// True means the app's client handles the tel link itself instead of loading it. The
		// resulting intent has no component, so Host.startActivity adds it to external during
		// pump.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:01612345678"));
		host.pump();
		Intent dial = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01612345678", dial.getDataString());

		// a link to another page opens in the web view; back returns to the first page, then the dashboard
		String link = base + "myComplaints";
		// False leaves an ordinary page link to the web view. The shadow web view does not follow
		// it on its own, so the test calls loadUrl itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, link));
		webView.loadUrl(link);
		host.until(() -> host.screen().contains("page: My Complaints"));
		// The first back is taken by the page screen, so the activity stays. Only the second back
		// reaches the dashboard.
		host.back();
		assertTrue(host.screen(), host.showing(ActivityWebview.class));
		host.back();
		assertTrue(host.screen(), host.showing(ActivityDashboard.class));
	}

	@Test
	public void withNoNetworkThePageShowsTheNoNetworkTextAndReloadTriesAgain() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the original connection can be restored before the last reload.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Replaces the active network with a disconnected Wi-Fi one while the dashboard is
		// showing, before About Us is opened.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		host.menu("About Us");
		// A fixed settle instead of until, because one check that follows is that no page text
		// appears, and waiting on a condition can't show an absence.
		host.settle(200);
		assertTrue(host.screen(), host.showing(ActivityWebview.class));
		assertTrue(host.screen(), host.screen().contains("No network connection. Tap reload to try again."));
		assertFalse(host.screen(), host.screen().contains("page:"));

		// Reloading while still disconnected must leave the message in place.
		host.click("reload");
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("No network connection. Tap reload to try again."));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the saved network back, the same reload leads to the page being fetched and the
		// message going away.
		host.click("reload");
		host.until(() -> host.screen().contains("page: About Us"));
		assertFalse(host.screen(), host.screen().contains("No network connection"));
	}

	/**
	 * The URL most recently passed to the web view, whether or not Host has fetched it yet.
	 */
	private static String loaded(Host host) {
		return shadowOf(Webview.webview).getLastLoadedUrl();
	}
}
