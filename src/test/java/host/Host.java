/*
 * Runs the app's Android side under Robolectric by hand. It keeps its own stack of activity
 * controllers and moves each one through pause, stop, restart and destroy as activities start and
 * finish; it also builds and reuses the services the app starts. All progress comes from pump,
 * which idles the main looper for the real time that has passed. Pump then takes started
 * activities, finishing activities, started services and newly requested web pages, and repeats
 * until a round brings none of these. Each simulated user action ends with a pump, and screen
 * renders what is visible as text for assertions and for the command loop. A security manager
 * turns the app's System.exit calls into ProcessEnded, which startActivity treats as the process
 * dying.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.services.ServiceSettings;

import org.json.JSONObject;

/**
 * Android's part, under Robolectric: starts the launcher, creates each activity the app starts,
 * runs each service it starts, runs scheduled jobs when asked, and pumps the main looper in real
 * time. The start command and the tests both drive the app through it.
 */
public class Host {

	/** Thrown in place of System.exit: on a phone the process ends there. */
	public static class ProcessEnded extends SecurityException {
	}

	/** An account of the backend stand-in (stubs/host/backend/users.json). */
	public static final String EMAIL = "officer@example.com", PASSWORD = "officer123";

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activity controllers from bottom to top; the last one is the current activity.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents that other apps would take: browser, dialer, share. */
	public final List<Intent> external = new ArrayList<>();
	/** The pages the web views loaded, by URL. */
	public final Map<String, String> pages = new HashMap<>();
	/**
	 * Controllers that have received stop. This keeps stop from being repeated, lets end skip
	 * pause and stop for them, and tells pump to restart the top one when it is uncovered.
	 */
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	/**
	 * One controller per service class name, reused by later starts until that service stops
	 * itself.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The time the main looper was last advanced to. For example, if the last pump was at 1000 ms
	 * and now is 1350 ms, pump idles the looper 350 ms.
	 */
	private long clock = System.currentTimeMillis();
	/**
	 * How many toasts and external intents screen has already printed, so that each is printed
	 * only once.
	 */
	private int toasts, shownExternal;

	public Host() {
		// Started before any other step, because signIn and page fetches depend on it.
		Backend.start();
		// Granted up front so the app's permission checks find these permissions already held.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// Mounted external storage and an enabled GPS provider, with mock locations set off in the
		// secure settings.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		// Installed only when no manager is set, so a later Host in the same JVM keeps the first
		// one.
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				// Empty, so every other permission check passes and only exit is intercepted.
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					// Walks the calling stack. An exit with any class of the app's package on the
					// stack throws ProcessEnded instead of ending the JVM; any other exit returns
					// normally and goes ahead.
					for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
						if (e.getClassName().startsWith("com.britelio.")) {
							throw new ProcessEnded();
						}
					}
				}
			});
		}
	}

	/**
	 * A logged-in and synced session, as jobs 2 and 8 leave it, for tests that start from there:
	 * the backend checks the account and the app's own sync fills the tables and the session.
	 */
	public Host signIn() throws Exception {
		// Logs in through the app's own client code and copies the returned ids into the session
		// preferences that the app reads.
		JSONObject login = new UserFunctions(app).loginUser(EMAIL, PASSWORD).getJSONObject("login");
		Sessions sessions = new Sessions(app);
		sessions.SavePreferences("LOGIN_ID", login.getString("loginId"));
		sessions.SavePreferences("SESSION_ID", login.getString("sessionId"));
		sessions.SavePreferences("EMAIL_ID", login.getString("email"));
		// Fixed to en, so the page URLs carry language=en.
		sessions.SavePreferences("LANGUAGE", "en");
		// The app's sync is called directly from here, before any activity exists.
		ServiceSettings.sync(app);
		return this;
	}

	/** Starts the launcher activity, as tapping the app's icon does. */
	public Host launch() {
		// The launcher intent names its component, so startActivity builds the activity instead of
		// treating the intent as external.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent);
		pump();
		return this;
	}

	public Activity current() {
		// Null when the stack is empty, for example after the process ended.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void startActivity(Intent intent) {
		// An intent with no component is one that another app would handle, such as a dial or view
		// action. It is only recorded; no activity is built.
		if (intent.getComponent() == null) {
			external.add(intent);
			return;
		}
		Class<? extends Activity> cls = load(intent.getComponent().getClassName());
		// For FLAG_ACTIVITY_CLEAR_TOP, every controller from the first one of the same class
		// upward is removed and ended, top first. The new instance is then built as usual; the old
		// one is not reused.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i) {
						end(stack.remove(stack.size() - 1));
					}
				}
			}
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// The covered activity is paused before the new one is set up and is stopped only
		// afterwards, which is the order Android uses.
		if (below != null && !stopped.contains(below)) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		try {
			// setup runs the new activity through create, start, resume and becoming visible.
			controller.setup();
		} catch (RuntimeException e) {
			// Only a ProcessEnded ends the start quietly; any other failure reaches the test.
			if (!ended(e)) {
				throw e;
			}
			// The process ended: Android starts what it left pending in a new one.
			stack.clear();
			stopped.clear();
			return;
		}
		// add returns false when the activity below was already stopped, so stop is never called
		// on it twice.
		if (below != null && stopped.add(below)) {
			below.stop();
		}
	}

	private void end(ActivityController<? extends Activity> controller) {
		// remove doubles as the check. A stopped controller only needs destroying; one still
		// running is paused and stopped first.
		if (!stopped.remove(controller)) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	private static boolean ended(Throwable e) {
		// Follows the cause chain, so a ProcessEnded wrapped in another exception still counts.
		for (; e != null; e = e.getCause()) {
			if (e instanceof ProcessEnded) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> load(String name) {
		try {
			// Loaded and initialized through the test class loader. An unknown class name becomes
			// an IllegalStateException.
			return (Class<T>) Class.forName(name, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due: the main looper in real time, then started activities and services. */
	public void pump() {
		// Loops until a round starts no activity, no service and no page fetch, because each of
		// these can post more work.
		boolean busy = true;
		while (busy) {
			long now = System.currentTimeMillis();
			// Math.max keeps the idle time at zero if the wall clock moves backwards.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			busy = false;
			// Only one started activity is taken per round; the loop comes back for the next one.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				startActivity(intent);
				busy = true;
			}
			// Walks down from the top, so removing index i leaves the indices still to be visited
			// unchanged.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					end(stack.remove(i));
				}
			}
			// If the activity now on top had been stopped, it has just been uncovered. It goes
			// through restart and start, then resume.
			if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
				stack.get(stack.size() - 1).restart().resume();
			}
			intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				startService(intent);
				busy = true;
			}
			// A page fetch counts as work, because the client's callbacks may start more.
			busy |= loadPages();
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		// A new service is built when none exists for the class or when the last one stopped
		// itself; otherwise the running one receives the new start.
		if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
			controller = Robolectric.buildService(load(name), intent).create();
			services.put(name, controller);
		}
		// Every start is delivered with flags 0 and start id 1.
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** What the web engine does: fetches each newly loaded page with its cookies. */
	private boolean loadPages() {
		// Only the first web view in the current activity is checked.
		Activity activity = current();
		WebView webView = activity == null ? null : find(activity.getWindow().getDecorView(), WebView.class);
		if (webView == null) {
			return false;
		}
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		// Each URL is fetched once for the life of this Host. A URL already in pages is skipped,
		// even if its fetch failed.
		if (url == null || pages.containsKey(url)) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The cookies the app set for the URL are sent along, so the server sees the same
			// session as the app.
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null) {
				connection.setRequestProperty("Cookie", cookies);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Read one byte at a time and decoded as UTF-8 once the stream is complete.
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			pages.put(url, out.toString("UTF-8"));
			// The URL is added to the shadow's history before onPageFinished, so the client is
			// told only once the entry exists.
			shadow.pushEntryToHistory(url);
			shadow.getWebViewClient().onPageFinished(webView, url);
		} catch (Exception e) {
			// A failure stores an empty body and reports error code -2
			// (WebViewClient.ERROR_HOST_LOOKUP), with the exception text as the description.
			pages.put(url, "");
			shadow.getWebViewClient().onReceivedError(webView, -2, e.toString(), url);
		}
		// True after any attempt, successful or not, so pump runs another round.
		return true;
	}

	/** Pumps for a while, as the phone would run on its own. */
	public void settle(long millis) {
		// Pumps about every 20 ms until the deadline, then once more, so even settle(0) pumps
		// once.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final pump.
				return;
			}
		}
		pump();
	}

	/** Pumps until the condition holds; fails after the timeout. */
	public void until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before each 50 ms settle, so a condition that already holds
		// costs no pumping. The timeout error carries the screen.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on screen:\n" + screen());
			}
			settle(50);
		}
	}

	public void until(BooleanSupplier condition) {
		// The default timeout is 15 seconds.
		until(condition, 15000);
	}

	public boolean showing(Class<? extends Activity> cls) {
		return current() != null && current().getClass() == cls;
	}

	// ---------------------------------------------------------------- what the person does

	private View root() {
		// A showing dialog is searched instead of the activity, because it lies on top.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** A view by its id name, or else by the text it shows. */
	public View view(String name) {
		// getIdentifier returns 0 for a name that is not an id, and then only the text search
		// runs.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View view = id == 0 ? null : root().findViewById(id);
		if (view == null && id != 0) {
			// When a dialog is on top, an id in the activity underneath is still found here.
			view = current().findViewById(id);
		}
		return view != null ? view : byText(root(), name);
	}

	private static View byText(View view, String text) {
		// The match ignores case and accepts only visible views; the first match in depth-first
		// order wins.
		if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
				&& view.isShown()) {
			return view;
		}
		// Drawer contents are skipped, so a drawer title such as About Us is reached through menu,
		// not through click.
		if (view instanceof ViewGroup && !(view instanceof NavigationView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T find(View view, Class<T> cls) {
		// The view itself is tested first, then its children depth first; the result is null if
		// nothing matches.
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(String name, String text) {
		((EditText) require(name)).setText(text);
		pump();
	}

	/** Clicks a view, a dialog button or a dialog list item, by id name or by its text. */
	public void click(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// In a list dialog, items are matched by their text before any view is searched. The item
		// click passes i as both the position and the id.
		if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
			ListView list = ((AlertDialog) dialog).getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(i)))) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					pump();
					return;
				}
			}
		}
		// require throws with the screen when no view matches.
		require(name).performClick();
		pump();
	}

	private View require(String name) {
		View view = view(name);
		if (view == null) {
			throw new AssertionError("no view \"" + name + "\" on screen:\n" + screen());
		}
		return view;
	}

	/** Picks an item of the drawer menu by its title. */
	public void menu(String title) {
		// Only the top-level items of the first drawer found are searched. The matching item runs
		// as if tapped, with flags 0.
		NavigationView navigation = find(current().getWindow().getDecorView(), NavigationView.class);
		for (int i = 0; i < navigation.getMenu().size(); i++) {
			MenuItem item = navigation.getMenu().getItem(i);
			if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
				navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
				pump();
				return;
			}
		}
		throw new AssertionError("no menu item \"" + title + "\" on screen:\n" + screen());
	}

	/** The back key: it closes a dialog first, as on a phone. */
	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog takes the back key. Otherwise key-down and key-up events go to the
		// current activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else {
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		pump();
	}

	/** A GPS fix, as the receiver would report it. */
	public void gps(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		// Altitude and times are filled in the way a receiver would fill them. The elapsed time
		// comes from Robolectric's SystemClock.
		location.setAltitude(250);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation passes the fix to the listeners registered with the location manager.
		shadowOf(locationManager()).simulateLocation(location);
		pump();
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs every scheduled job once, as the job scheduler does when its time comes. */
	public void runJobs() {
		JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Each pending job is cancelled first so it isn't run again. A fresh service instance then
		// runs onStartJob with null parameters.
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			scheduler.cancel(job.getId());
			JobService service = (JobService) Robolectric.buildService(load(job.getService().getClassName())).create()
					.get();
			service.onStartJob(null);
		}
		pump();
	}

	/** Delivers a push message as the push service does, by starting the app's messaging service. */
	public void push(Map<String, String> data) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		// Uses the service the package declares for the messaging event action. Each map entry
		// becomes a string extra.
		intent.setComponent(app.getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName());
		for (Map.Entry<String, String> e : data.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		// Started through the same method pump uses, so the same service reuse rules apply.
		startService(intent);
		pump();
	}

	/** Taps the newest notification. */
	public void openNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The newest notification is the last one in the list; the intent saved in its content
		// intent is started directly.
		startActivity(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
		pump();
	}

	// ---------------------------------------------------------------- what the person sees

	/** The current activity and the texts it shows: its views, a dialog, a new toast, pages. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = current();
		// The first line is the activity's simple class name, or (no activity).
		out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append('\n');
		if (activity != null) {
			texts(activity.getWindow().getDecorView(), out);
			NavigationView navigation = find(activity.getWindow().getDecorView(), NavigationView.class);
			if (navigation != null) {
				out.append("menu:");
				for (int i = 0; i < navigation.getMenu().size(); i++) {
					out.append(" [").append(navigation.getMenu().getItem(i).getTitle()).append(']');
				}
				out.append('\n');
			}
			WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
			// Shown only once the page for the last loaded URL has been fetched. Tags become
			// spaces, even across lines, and runs of whitespace collapse; for example <p>About</p>
			// <p>Us</p> gives About Us.
			if (webView != null && webView.isShown() && pages.get(shadowOf(webView).getLastLoadedUrl()) != null) {
				out.append("page: ").append(pages.get(shadowOf(webView).getLastLoadedUrl())
						.replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		// A toast is printed only on the first screen call after it was shown.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		// Each external intent is printed once, with its data, or with its extras when it has no
		// data.
		for (; shownExternal < external.size(); shownExternal++) {
			Intent intent = external.get(shownExternal);
			out.append("other app: ").append(intent.getAction()).append(' ')
					.append(intent.getData() != null ? intent.getData() : extras(intent)).append('\n');
		}
		// Every posted notification is printed on every call.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- what the tests look at

	/** A pending capture row as the camera leaves it, with a small real JPEG in the images folder. */
	public void capture(String image, String masterId, String lat, String capturedTimeStamp) throws Exception {
		// The folder named by the library's imagesFolder string, under external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.imagesFolder));
		folder.mkdirs();
		// An 8 by 8 black image written as a real JPEG.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, image));
		Sessions sessions = new Sessions(app);
		DBGeolog db = new DBGeolog(app);
		db.open();
		// A latitude of 0.0 also gives a longitude of 0.0; any other latitude gets a fixed
		// longitude. Login and session ids are read from the saved session at the time of the
		// call.
		db.insertRecord(masterId, lat, lat.equals("0.0") ? "0.0" : "75.8573", "12.0", "250.0", image, "Garbage", "1", "",
				sessions.loginId, sessions.sessionId, capturedTimeStamp, "2024-01-01 10:00:00", "pending", 1, "[]");
		db.close();
	}

	/** A column of the capture row of an image. */
	public String geolog(String image, String column) {
		DBGeolog db = new DBGeolog(app);
		db.open();
		// The column name goes into the SQL text as given; the image name is passed as a bound
		// argument.
		Cursor c = db.db.rawQuery("SELECT " + column + " FROM geolog WHERE imageName=?", new String[] { image });
		// Null when no row has that image name.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** How many requests of an action the backend stand-in has stored. */
	public static int received(String action) {
		// Counts the .json files in target/backend/ACTION. A missing folder lists as null and
		// counts as 0.
		String[] files = new File("target/backend/" + action).list((dir, name) -> name.endsWith(".json"));
		return files == null ? 0 : files.length;
	}

	private static String extras(Intent intent) {
		Bundle extras = intent.getExtras();
		// Empty text when the intent has no extras.
		return extras == null ? "" : extras.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden views with their subtrees, and the drawer, are left out.
		if (!view.isShown() || view instanceof NavigationView) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Views without an id have NO_ID (-1), so their name prints as null.
			String name = view.getId() > 0 ? idName(view) : null;
			String text = String.valueOf(tv.getText()).trim();
			if (view instanceof EditText) {
				// Fields print as [id: text], with _ for an empty field. Other text prints bare,
				// or in brackets when clickable, and empty labels are skipped.
				out.append('[').append(name).append(": ").append(text.isEmpty() ? "_" : text).append("]\n");
			} else if (!text.isEmpty()) {
				out.append(tv.isClickable() ? "[" + text + "]" : text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String idName(View view) {
		try {
			// Falls back to the numeric id when the id has no resource entry.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}
}
