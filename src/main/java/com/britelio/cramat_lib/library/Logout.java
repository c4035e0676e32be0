/*
 * Logs the user out as soon as a Logout is constructed: a background thread calls the server
 * through UserFunctions, then a Handler posts the result back to the constructing thread. On a
 * "success" status it stops the alarm and the location service, clears preferences, destroys the
 * shared WebView and starts ActivityMain; a null response shows a network error instead.
 */
package com.britelio.cramat_lib.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.activities.ActivityMain;
import com.britelio.cramat_lib.alarm.Alarm;
import com.britelio.cramat_lib.services.ServiceUserLocationScheduler;

import org.json.JSONArray;
import org.json.JSONObject;

public class Logout {
	private Activity activity;
	private Sessions sessions;
	private JSONObject jsonObject;
	private String status;

	public Logout(Activity a) {
		this.activity = a;
		sessions = new Sessions(activity);
		thread();
	}

	private void thread() {
		// The Handler is created on the constructing thread, so that thread needs a Looper; the
		// posted Runnable then touches views on that thread rather than on the worker.
		final Handler handler = new Handler();
		Thread thread = new Thread() {
			public void run() {
				fetchData();
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						if (jsonObject != null) {
							// A non-null response whose status is missing or not "success" does
							// nothing, leaving the activity open with no message.
							if ("success".equals(status)) {
								processLogout();

								Intent i = new Intent(
										activity.getApplicationContext(),
										ActivityMain.class);
								activity.startActivity(i);
								activity.finish();
							}
						} else {
							TextView ln = (TextView) activity
									.findViewById(R.id.logout);
							ln.setText("Network Error, Please try again");
						}
					}
				};
				handler.post(myRunnable);
			}
		};
		thread.start();
	}

	private void fetchData() {
		jsonObject = null;
		try {
			String loginId = sessions.loginId;
			String sessionId = sessions.sessionId;

			UserFunctions userFunctions = new UserFunctions(activity);
			jsonObject = userFunctions.logoutUser(loginId, sessionId);

			if (jsonObject != null) {
				logoutInfo();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void logoutInfo() {
		try {
			JSONArray jArray = jsonObject.getJSONObject("jsonObject1")
					.getJSONArray("logout");
			// An empty logout array leaves status null; any parse error is printed and likewise
			// leaves it null.
			if (jArray.length() != 0) {
				status = jArray.getJSONObject(0).getString("status");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processLogout() {
		Alarm alarm = new Alarm();
		alarm.stopAlarm(activity);

		activity.stopService(new Intent(activity,
				ServiceUserLocationScheduler.class));

		sessions.removeSharedPreferences();

		if (Webview.webview != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			ViewGroup parent = (ViewGroup) Webview.webview.getParent();
			if (parent != null) {
				parent.removeView(Webview.webview);
			}
			Webview.webview.clearHistory();
			Webview.webview.removeAllViews();
			Webview.webview.destroy();
		}
	}
}
