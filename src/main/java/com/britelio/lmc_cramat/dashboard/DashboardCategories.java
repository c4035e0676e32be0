/*
 * Builds the dashboard: a complaint button, one button per default category from DBCategory, and
 * one per web-view entry held in the session. A category or complaint click starts a new capture
 * by writing the public static masterId, formId and isSelfie (plus categoryId and category for
 * categories), which the camera and dialog classes read later, then opens ActivityPermissions.
 * Web-view buttons open ActivityWebview instead.
 */
package com.britelio.lmc_cramat.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.britelio.cramat_lib.activities.ActivityPermissions;
import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.db.DBCategory;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardCategories {
	private Sessions sessions;
	private TableLayout tablLayout;
	private TableRow tr;
	/**
	 * Shared capture state, overwritten on each category or complaint click.
	 */
	public static String masterId;
	public static String categoryId;
	public static String category;
	public static String formId;
	public static String isSelfie;
	private Activity activity;

	public DashboardCategories(Activity activity) {
		this.activity = activity;
	}

	public void show(TableLayout tl) {
		sessions = new Sessions(activity);
		// Nothing is added until the session reports "Y"; a null value also skips the whole
		// dashboard.
		if(sessions.isSynced != null && sessions.isSynced.equals("Y")){
			tablLayout = tl;
			complaintButton();
			dashboardCats();
			webviewCats();
		}
	}

	private Button button(Button button){
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// The width given in the constructor is replaced by a fixed 5 while height stays
		// WRAP_CONTENT; the same button is returned for chaining.
		params.width = 5;
		button.setLayoutParams(params);
		return button;
	}

	private void dashboardCats() {
		Cursor cursor = null;
		int row = 0;
		// If reading any row throws, the exception is dropped and the buttons added before it
		// remain.
		try {
			DBCategory db = new DBCategory(activity);
			db.open();
			cursor = db.getDefaultCategories();
			if (cursor.moveToFirst()) {
				do {
					final String id = cursor.getString(cursor.getColumnIndex("id"));
					final String name = cursor.getString(cursor.getColumnIndex("name"));
					final String fId = cursor.getString(cursor
							.getColumnIndex("formId"));
					// row % 1 is 0 for every int, so each category button gets a new row of its
					// own.
					if(row%1==0){
						tr = new TableRow(activity);
						tablLayout.addView(tr);
					}
					Button btn = new Button(activity);
					btn.setText(name);
					btn.setId(row);
					btn.setPadding(0, 50, 0, 50);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// New capture key: loginId, then "_", then the current epoch
							// milliseconds, e.g. login "42" at 1000 ms gives "42_1000".
							masterId = sessions.loginId+"_"+System.currentTimeMillis();
							// Only category id "4" is treated as a selfie capture.
							if(id.equals("4")){
								isSelfie = "Y";
							}
							else{
								isSelfie = "N";
							}
							formId = fId;
							categoryId = id;
							category = name;
							Intent intent = new Intent(activity,
									ActivityPermissions.class);
							activity.startActivity(intent);
						}
					});
					btn=button(btn);
					btn.setTextSize(17);
					tr.addView(btn);
					row++;
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void webviewCats() {
		// Expects a JSON array of objects with "name" and "action"; a parse error or a missing key
		// ends the loop, keeping the rows built so far.
		String webviewCats = sessions.webviewCats;
		try {
			JSONArray jArray = new JSONArray(webviewCats);
			if (jArray.length() != 0) {
				for (int i = 0; i < jArray.length(); i++) {
					tr = new TableRow(activity);
					tablLayout.addView(tr);
					JSONObject jo = jArray.getJSONObject(i);
					final String name = jo.getString("name");
					final String action = jo.getString("action");

					Button btn = new Button(activity);
					btn.setText(name);
					btn.setId(i);
					btn.setPadding(0, 50, 0, 50);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									ActivityWebview.class);
							intent.putExtra("action", action);
							activity.startActivity(intent);
						}
					});
					btn=button(btn);
					btn.setTextSize(17);
					tr.addView(btn);
				}
			}
		} catch (JSONException e) {
		}
	}

	private void complaintButton(){
		Button btn = (Button) activity.findViewById(R.id.complaint_button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read at click time, so masterId uses the login stored in the session then.
				Sessions sessions = new Sessions(activity);
				masterId = sessions.loginId+"_"+System.currentTimeMillis();
				isSelfie = "N";
				// Complaints use form "1" and leave categoryId and category at whatever an earlier
				// category click set.
				formId = "1";
				Intent intent = new Intent(activity,
						ActivityPermissions.class);
				activity.startActivity(intent);
			}	    
		});
	}
}
