package com.britelio.cramat_lib.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.ProgressDialogBox;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Activity that provides login for the user
 */

public class ActivityLogin extends ActivityBaseNavigation {

	/**
	 * These fields are written on the worker thread in fetchData and loginInfo. They are read on
	 * the main thread only after handler.post.
	 */
	private JSONObject jsonObject;
	private String email;
	private String password;

	private String status;
	private String loginId;
	private String sessionId;
	private String message;
	private String loginEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.login, null);
		addLayout.addView(view);

		// The login screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		loginbutton();

	}

	/**
	 * On click event handler of login button
	 * 
	 * @return void
	 */

	private void loginbutton() {

		Button login = (Button) findViewById(R.id.btnLogin);

		final EditText e = (EditText) findViewById(R.id.email);
		final EditText p = (EditText) findViewById(R.id.password);

		TextInputLayout usernameWrapper = (TextInputLayout) findViewById(R.id.usernameWrapper);
		TextInputLayout passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);

		usernameWrapper.setHint(getResources().getString(R.string.hint_email));
		passwordWrapper.setHint(getResources().getString(R.string.hint_password));

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The input is read on the main thread before the worker starts, because views
				// must not be touched from the worker.
				email = e.getText().toString();
				password = p.getText().toString();

				thread();

			}
		});

	}

	/**
	 * Fetches the login data in a worker thread and handles the result on the
	 * main thread
	 */

	private void thread() {

		final ProgressDialogBox handleDialog = new ProgressDialogBox(this);

		handleDialog.loginDialogBox();

		// A Handler built here is bound to the main thread's looper, so runnables posted from the
		// worker run on the UI thread.
		final Handler handler = new Handler(); // Create handler in the main
												// thread

		Thread thread = new Thread() {
			@Override
			public void run() {

				fetchData();

				Runnable runnable = new Runnable() {
					@Override
					public void run() {

						// Updating session variables when process is complete
						if (jsonObject != null) {

							// Session values are written only when the request returned a
							// response.
							setSessionVariables();

						} else {

							Toast.makeText(getApplicationContext(), "Network Error, Please try again", Toast.LENGTH_LONG).show();

						}

						handleDialog.dismissDialog();

					}
				};

				handler.post(runnable);

			}
		};

		thread.start();

	}

	/**
	 * Fetch data from service
	 */

	private void fetchData() {

		// Reset so that a failed request after a repeated tap cannot reuse the previous response.
		jsonObject = null;

		try {
			UserFunctions userFunction = new UserFunctions(this);
			jsonObject = userFunction.loginUser(email, password);

			if (jsonObject != null) {

				loginInfo();
			}

		} catch (Exception e) {
			// Handle Exception
			e.printStackTrace();

		}

	}

	/**
	 * Load ariables from service to local variable of same activity
	 */

	private void loginInfo() {

		// Cleared first so a reply missing "login" or its keys cannot keep values from an earlier
		// attempt. getString throws at the first missing key, leaving the later fields unset.
		status = null;
		loginId = null;
		sessionId = null;
		message = null;

		try {

			JSONObject jObject = jsonObject.getJSONObject("login");

			if (jObject.length() != 0) {

				status = jObject.getString("status");

				loginId = jObject.getString("loginId");
				sessionId = jObject.getString("sessionId");
				message = jObject.getString("message");

				loginEmail = jObject.getString("email");

			}

		} catch (Exception e) {
			// Handle Exception
			e.printStackTrace();
		}

	}

	/**
	 * Setting session variables
	 */

	private void setSessionVariables() {

		try {

			// A null status, as after a failed request, throws here and ends in the error toast
			// below.
			if (status.equals("success")) {

				Locale locale = getResources().getConfiguration().locale;
				// The locale in use at login is stored as LANGUAGE, for example "en" or "en_US".
				// fixUpLocale later compares it with Locale.toString.
				String lang = locale.toString();

				Sessions sessions = new Sessions(this);
				sessions.SavePreferences("LOGIN_ID", loginId);
				sessions.SavePreferences("SESSION_ID", sessionId);
				sessions.SavePreferences("EMAIL_ID", loginEmail);

				// Setting language
				sessions.SavePreferences("LANGUAGE", lang);

				// Redirecting to Home Page of the application
				Intent i = new Intent(getApplicationContext(), ActivityMain.class);
				// This extra makes ActivityMain start ServiceSettings.
				i.putExtra("settings", "requestFromActivityLogin");
				startActivity(i);
				finish();

			} else if (status.equals("failed")) {

				Toast.makeText(getApplicationContext(), "Login Failed " + message, Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			// Handle Exception
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Error occured during login_old, please contact support", Toast.LENGTH_LONG).show();
		}

	}

}
