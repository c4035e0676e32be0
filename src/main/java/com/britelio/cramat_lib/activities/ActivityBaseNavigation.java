package com.britelio.cramat_lib.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity extended by the other activities to render the templates and
 * the navigation menu, for example: ActivityLogin, ActivityLogout
 */

public class ActivityBaseNavigation extends AppCompatActivity {

	/**
	 * Item ids are MENU_ADD plus the item's position in the source list. Because MENU_ADD is 0, a
	 * clicked item's id is also its index into jArray or the string array.
	 */
	private static final int MENU_ADD = 0;

	protected Sessions sessions;
	protected DrawerLayout drawerLayout;
	protected NavigationView navigationView;
	private Toolbar toolbar;
	private JSONArray jArray;
	private String currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Sessions is created first because fixUpLocale reads it. The saved language is applied
		// before super.onCreate and setContentView, so the layout inflated below already uses it.
		sessions = new Sessions(this);

		// Loading the last saved language
		fixUpLocale();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_navigation);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Adding title to the toolbar
		String cramat_title = getResources().getString(R.string.app_name);
		toolbar.setTitle(cramat_title);
		setSupportActionBar(toolbar);

		// When logged in, rId stays 0. createNavigationMenu then builds the items from the session
		// JSON and never reads the resource.
		int rId = 0;

		if (!sessions.validateSession()) {

			rId = R.array.logoutOptionsMenu;

			createNavigationMenu(rId);

			menuBeforeLogin();

		} else {

			createNavigationMenu(rId);

			menuAfterLogin();

			checkValidation();
		}

		shareButton();

		// Set after the menu is built but before any click can arrive. The handlers compare it
		// with simple class names such as "ActivityDashboard", so renaming a subclass changes
		// which navigation is suppressed.
		currentActivity = this.getClass().getSimpleName();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language so it is kept when the system delivers a new configuration.
		fixUpLocale();
	}

	/**
	 * Check session validation and pass control to ActivityLogin in case
	 * required
	 */

	protected void checkValidation() {

		if (!sessions.validateSession()) {

			Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
			// CLEAR_TOP removes any activities above an ActivityLogin that is already in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			finish();
			System.exit(0);
		}
	}

	/**
	 * Creates the navigation menu
	 * 
	 * @param rId
	 *            Resource ID
	 * 
	 * @return void
	 */

	protected void createNavigationMenu(int rId) {

		// The menu is cleared first because this method can rebuild it on a view that already has
		// items.
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		// Refresh menu
		navigationView.getMenu().clear();

		Menu menu = navigationView.getMenu();

		String[] item;

		if (sessions.validateSession()) {

			try {

				// With no menu from the settings, a fallback offers Reload Settings and Logout, so
				// the user can still fetch settings or leave.
				if (sessions.sideMenuCats == null) {
					String defaultMenuJson = "[{\"action\":\"reloadSettings\",\"name\":\"Reload Settings\"},{\"action\":\"logout\",\"name\":\"Logout\"}]";
					jArray = new JSONArray(defaultMenuJson);
				} else {
					jArray = new JSONArray(sessions.sideMenuCats);
				}

				if (jArray.length() != 0) {

					for (int i = 0; i < jArray.length(); i++) {
						// Each entry needs "name". A missing key throws JSONException, which stops
						// the loop; items already added stay.
						JSONObject jo = jArray.getJSONObject(i);
						String name = jo.getString("name");

						// The position i becomes the item id, which menuAfterLogin uses to look up
						// "action" in jArray.
						menu.add(0, MENU_ADD + i, 0, name);
					}

				}

			} catch (JSONException e1) {
				// Handle Exception
				e1.printStackTrace();
			}

		} else {

			// Logged out, each entry is "name,drawable". Entries named "0" are skipped but still
			// use up their position, so later ids stay equal to their array index.
			item = getResources().getStringArray(rId);
			for (int i = 0; i < item.length; i++) {

				String option = item[i];
				// An entry without a comma has no parts[1], and the lookup below throws.
				String[] parts = option.split(",");
				String OptionName = parts[0];

				// Retrieving the id of the icon
				this.getResources().getIdentifier(parts[1], "drawable", this.getPackageName());

				if (!(parts[0]).equals("0")) {

					menu.add(0, MENU_ADD + i, 0, OptionName);

				}
			}

		}

		// Adding Version Name
		UserFunctions userFunctions = new UserFunctions(this);

		View view = getLayoutInflater().inflate(R.layout.footer, null);
		TextView tv = (TextView) view.findViewById(R.id.current_version);

		tv.setText("Version:" + userFunctions.getVersionName());
		// The version footer is added to the NavigationView on every call.
		navigationView.addView(view);

	}

	/**
	 * Menu when user is logged in
	 * 
	 */
	private void menuAfterLogin() {

		// ********************************************************************
		// Handling menu
		// ********************************************************************

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				// Getting the name of the item and handling event
				int id = menuItem.getItemId();
				String title = (String) menuItem.getTitle();

				try {
					// The item id is the jArray index set in createNavigationMenu. Any action not
					// listed below is passed on as a web page.
					JSONObject jObject = jArray.getJSONObject(id);

					String action = jObject.getString("action");

					if (action.equals("home")) {

						handleActivityDashboard();

					} else if (action.equals("pendingUploads")) {

						handleActivityPendingUploads();

					} else if (action.equals("reloadSettings")) {

						handleActivityReloadSettings();

					} else if (action.equals("language")) {

						handleActivityLanguage();

					} else if (action.equals("logout")) {

						handleActivityLogout();

					} else {

						handleActivityWebview(action);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// drawerLayout is assigned in toogleDrawer, which runs right after this listener
				// is set.
				drawerLayout.closeDrawers();

				return true;
			}
		});

		toogleDrawer();

	}

	private void menuBeforeLogin() {

		// ********************************************************************
		// Handling menu
		// ********************************************************************

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				// Getting the id of the item and handling event
				int id = menuItem.getItemId();

				// Ids follow the positions in logoutOptionsMenu: 0 login, 1 register, 2 forgot
				// password, 3 language.
				if (id == 0) {

					Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
					startActivity(intent);

				}
				if (id == 1) {

					Intent intent = new Intent(getApplicationContext(), ActivityRegister.class);
					startActivity(intent);

				}
				else if (id == 2) {

					Intent intent = new Intent(getApplicationContext(), ActivityForgotPassword.class);
					startActivity(intent);

				}
				else if (id == 3) {

					Intent intent = new Intent(getApplicationContext(), ActivityLanguage.class);
					startActivity(intent);

				}

				drawerLayout.closeDrawers();

				return true;
			}
		});

		toogleDrawer();

	}

	/**
	 * Creates toogle effects of the drawer navigation
	 * 
	 * @return void
	 * 
	 */

	protected void toogleDrawer() {

		View header = navigationView.getHeaderView(0);

		if (sessions.validateSession()) {

			TextView tv_email = (TextView) header.findViewById(R.id.tv_email);
			tv_email.setText(sessions.loginEmail);

		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {

			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

			}

			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Bringing the drawer to the front on every slide keeps it drawn above the content
				// while it moves.
				drawerLayout.bringChildToFront(drawerView);
				drawerLayout.requestLayout();

			}
		};

		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		// Makes the toolbar icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();

	}

	/**
	 * Handles Dashboard Activity
	 */

	protected void handleActivityDashboard() {

		// Navigation goes ahead only when isSynced is "Y". A null value or any other value shows
		// the waiting toast instead.
		if (sessions.isSynced != null) {

			if (sessions.isSynced.equals("Y")) {

				// When the dashboard is already shown, nothing is started and the screen stays.
				if (!currentActivity.equals("ActivityDashboard")) {

					Intent intent = new Intent();
					// Resolved by name under the application's package, so the app must provide
					// activities.ActivityDashboard in its own package.
					intent.setComponent(
							new ComponentName(getPackageName(), getPackageName() + ".activities.ActivityDashboard"));
					startActivity(intent);
					finish();

				}

			} else {

				Toast.makeText(getApplicationContext(), "Please wait... data syncing is in progress", Toast.LENGTH_SHORT)
						.show();

			}

		} else {

			Toast.makeText(getApplicationContext(), "Please wait..... data syncing is in progress", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Handlers Servive Section in Dashboard Activity
	 * 
	 * @param action
	 *            String
	 * 
	 */
	protected void handleActivityWebview(String action) {

		// When configured, clicking the menu of the page already shown reloads it
		if ((!currentActivity.equals("ActivityWebview"))
				|| getResources().getBoolean(R.bool.onclickReloadWebview)) {

			Intent intent = new Intent(getApplicationContext(), ActivityWebview.class);
			intent.putExtra("action", action);
			startActivity(intent);
			// Finishing the current screen makes pages replace one another instead of stacking.
			finish();

		}

	}

	/**
	 * Handles Pending Uploads Activity, make sure that user do not load same
	 * activity again
	 */

	protected void handleActivityPendingUploads() {

		if (!currentActivity.equals("ActivityPendingUploads")) {

			Intent intent = new Intent(getApplicationContext(), ActivityPendingUploads.class);
			startActivity(intent);
			finish();

		}

	}

	/**
	 * Handles Reload Settings Activity
	 */
	protected void handleActivityReloadSettings() {

		if (sessions.isSynced != null) {

			if (sessions.isSynced.equals("Y")) {

				Intent intent = new Intent(getApplicationContext(), ActivityReloadSettings.class);
				startActivity(intent);
				finish();

			} else {

				Toast.makeText(getApplicationContext(), "Syncing is in progress", Toast.LENGTH_SHORT).show();

			}

		} else {

			Toast.makeText(getApplicationContext(), "Syncing is in progress", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Handles Lanugage Activity
	 */
	protected void handleActivityLanguage() {

		if (!currentActivity.equals("ActivityLanguage")) {

			Intent intent = new Intent(getApplicationContext(), ActivityLanguage.class);
			startActivity(intent);
			finish();

		}

	}

	/**
	 * Handles Logout Activity
	 */
	protected void handleActivityLogout() {

		Intent intent = new Intent(getApplicationContext(), ActivityLogout.class);
		// This handler does not call finish, so the current screen stays below the logout screen.
		startActivity(intent);

	}

	/**
	 * Creating share button to be displayed on menu options
	 */

	private void shareButton() {

		Button share = (Button) findViewById(R.id.share_button);
		// Hidden by default. It is shown only when sharing is enabled in resources and the session
		// holds a non-empty message.
		share.setVisibility(Button.GONE);

		if (getResources().getBoolean(R.bool.isSharingRequired)) {

			if (sessions.sharingMessage != null && !sessions.sharingMessage.isEmpty()) {

				// Sending share message
				share.setVisibility(Button.VISIBLE);

				share.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(android.content.Intent.EXTRA_TEXT, sessions.sharingMessage);

						startActivity(Intent.createChooser(share, "Share the app with your friends"));

					}
				});

			}

		}

	}

	/*
	 * Change app language
	 */

	protected void fixUpLocale() {

		// A null or empty saved language leaves the system locale in place.
		if (sessions.language != null && !sessions.language.isEmpty()) {

			String languageToLoad = sessions.language;
			Locale currentLocale = getResources().getConfiguration().locale;
			// Locale.toString gives forms like "en" or "en_US". A saved "en" compared with "en_US"
			// still triggers an update.
			String currentLang = currentLocale.toString();

			if (!(currentLang.equals(languageToLoad))) {

				Locale locale = new Locale(languageToLoad);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getResources().updateConfiguration(config, getResources().getDisplayMetrics());

			}

		}

	}

}
