/*
 * Inflates the no_network layout into the activity's add_layout RelativeLayout and publishes its
 * text view through the static Webview.tv field.
 */
package com.britelio.cramat_lib.library;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.cramat_lib.R;

public class InflateLayout {
	private RelativeLayout addLayout;
	private LayoutInflater layoutInflator;
	private ViewGroup.LayoutParams layoutParamsControl;
	private Activity activity;

	public InflateLayout(Activity a) {
		this.activity = a;
		layoutInflator = LayoutInflater.from(this.activity.getBaseContext());
		// The activity's content view must already be set, or findViewById returns null and
		// inflateLayerNoNetwork fails when it adds the view.
		addLayout = (RelativeLayout) this.activity.findViewById(R.id.add_layout);
	}

	public void inflateLayerNoNetwork() {
		View view = activity.getLayoutInflater().inflate(R.layout.no_network,
				null);
		Webview.tv = (TextView) view.findViewById(R.id.no_network);
		addLayout.addView(view);
	}

}
