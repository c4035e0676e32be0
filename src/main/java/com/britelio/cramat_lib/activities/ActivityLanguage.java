package com.britelio.cramat_lib.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;

import java.util.Locale;

/**
 * Lets the user choose the language of the app
 */

public class ActivityLanguage extends ActivityBaseNavigation {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.language, null);
		addLayout.addView(view);

		radioButtons();

	}

	/**
	 * Handling radion buttons
	 */

	private void radioButtons() {

		final RadioGroup rg = (RadioGroup) findViewById(R.id.radio_language);

		Button bt = (Button) findViewById(R.id.edit_language);

		/**
		 * Updating Language
		 */
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int selectedId = rg.getCheckedRadioButtonId();

				// With nothing checked, selectedId is -1.
				editLanguage(selectedId);

			}
		});

	}

	/**
	 * Updating Language preference
	 */

	private void editLanguage(int selectedId) {

		// Updating session variable

		String languageToLoad = null;

		// Only the english and punjabi buttons are mapped. Any other id, including -1, saves and
		// changes nothing.
		if (selectedId == R.id.english) {

			languageToLoad = "en";

		} else if (selectedId == R.id.punjabi) {

			languageToLoad = "pa";

		} else {

			return;

		}

		// Saving preferences
		sessions.SavePreferences("LANGUAGE", languageToLoad);

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Applies the language at once; the saved preference restores it on later launches through
		// fixUpLocale.
		getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		// Have to bring back an activity so that user is forced to the login
		// screen and Settings service is run again to fetch menu options again
		Intent intent;

		if (sessions.loginId == null) {

			intent = new Intent(this, ActivityLogin.class);

		} else {

			intent = new Intent(this, ActivityReloadSettings.class);

		}

		// CLEAR_TOP removes activities above the target if it is already in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();

	}

}
