/*
 * Signs in, plants stale preferences and an emptied categories table, then runs Reload Settings
 * from the drawer through ActivityMain back to the dashboard. Every settings key, the two category
 * arrays and five tables are then compared with the JSON file, using table to build matching
 * "|"-separated text from the JSON rows and the SQL rows.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.britelio.cramat_lib.activities.ActivityMain;
import com.britelio.cramat_lib.db.DBCategory;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Job 8: sync settings from the drawer's Reload Settings. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void reloadSettingsRefillsTheSessionAndTablesAndReachesTheDashboard() throws Exception {
		Host host = new Host().signIn().launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		// stale data that only a new sync replaces
		SharedPreferences prefs = host.app.getSharedPreferences("MY_SHARED_PREF", 0);
		// The wrong values and the emptied table make the checks below fail unless the sync
		// rewrites them.
		prefs.edit().putString("DASHBOARD_MESSAGE", "old").putString("MAX_ACCURACY", "1").commit();
		DBCategory db = new DBCategory(host.app);
		db.open();
		db.dropAndCreateCategoriesTable();

		host.menu("Reload Settings");
		host.until(() -> host.showing(ActivityMain.class));
		assertEquals("requestFromActivityReloadSettings", host.current().getIntent().getStringExtra("settings"));
		host.until(() -> host.showing(ActivityDashboard.class));

		assertEquals("Y", prefs.getString("IS_SYNCED", null));
		// This file supplies every expected value; each part of it is compared with what the sync
		// saved.
		JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/backend/settings.json")),
				StandardCharsets.UTF_8));
		JSONObject settings = file.getJSONObject("settings");
		for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
			String key = keys.next();
			// Each camelCase key maps to its preference key by putting an underscore before each
			// capital and upper-casing, so maxAccuracy becomes MAX_ACCURACY. The key doubles as
			// the assertion message.
			assertEquals(key, settings.getString(key), prefs.getString(key.replaceAll("([A-Z])", "_$1").toUpperCase(), null));
		}
		// The arrays are stored as compact JSON text, so they compare against JSONArray.toString.
		assertEquals(file.getJSONArray("webviewCats").toString(), prefs.getString("WEBVIEW_CATS", null));
		assertEquals(file.getJSONArray("sideMenuCats").toString(), prefs.getString("SIDE_MENU_CATS", null));
		table(db, file.getJSONArray("categories"), "cats", "id,name,def,formId");
		table(db, file.getJSONArray("cities"), "cities", "id,name,lat,lon");
		table(db, file.getJSONArray("cityCats"), "city_cats", "id,catId,cityId");
		// In form rows, the fields key is stored in a column named json.
		table(db, file.getJSONArray("form"), "form_fields", "formId,fields AS json");
		table(db, file.getJSONArray("master"), "master", "id,name,status,extras,formId");
		db.close();
	}

	/** The table's rows hold the JSON rows' values of these keys ("key AS column" where they differ). */
	private static void table(DBCategory db, JSONArray rows, String table, String keys) throws Exception {
		// "formId,fields AS json" splits into formId and "fields AS json". The JSON side uses the
		// part before " AS " and the SQL side the part after.
		String[] names = keys.split(",");
		StringBuilder want = new StringBuilder(), got = new StringBuilder(), columns = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			for (String name : names) {
				// Builds one line per JSON row, with each value followed by "|".
				want.append(rows.getJSONObject(i).get(name.split(" AS ")[0])).append('|');
			}
			want.append('\n');
		}
		for (String name : names) {
			// ".* AS " removes everything up to the alias and leaves plain names unchanged, so the
			// columns become "formId,json".
			columns.append(columns.length() == 0 ? "" : ",").append(name.replaceAll(".* AS ", ""));
		}
		// Ordered by _id so the rows line up with the JSON array's order.
		Cursor c = db.db.rawQuery("SELECT " + columns + " FROM " + table + " ORDER BY _id", null);
		while (c.moveToNext()) {
			for (int i = 0; i < names.length; i++) {
				// Every column is read as text, so stored numbers compare with the JSON values'
				// string forms.
				got.append(c.getString(i)).append('|');
			}
			got.append('\n');
		}
		c.close();
		assertEquals(table, want.toString(), got.toString());
	}
}
