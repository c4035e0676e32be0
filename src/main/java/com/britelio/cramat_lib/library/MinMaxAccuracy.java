/*
 * Holds an accuracy window read from stored preferences, defaulting to 0 to 100, and tests
 * location accuracies against it.
 */
package com.britelio.cramat_lib.library;

import android.content.Context;

public class MinMaxAccuracy {
	private Context context;
	private Sessions sessions;
	private int minAccuracy;
	private int maxAccuracy;

	public MinMaxAccuracy(Context c) {
		this.context = c;
		sessions = new Sessions(this.context);

		if (sessions.minAccuracy == null) {
			minAccuracy = 0;
		} else {
			minAccuracy = Integer.parseInt(sessions.minAccuracy);
		}
		if (sessions.maxAccuracy == null) {
			maxAccuracy = 100;
		} else {
			maxAccuracy = Integer.parseInt(sessions.maxAccuracy);
		}

	}

	public boolean isInRange(float accu) {
		// The float is rounded first, so with a window of 0 to 100 an accuracy of 100.4 passes and
		// 100.5 fails; both bounds are inclusive.
		int accuracy = Math.round(accu);
		if (accuracy >= minAccuracy && accuracy <= maxAccuracy) {
			return true;
		} else {
			return false;
		}
	}

	public int minAccuracy() {
		return minAccuracy;
	}

	public int maxAccuracy() {
		return maxAccuracy;
	}
}
