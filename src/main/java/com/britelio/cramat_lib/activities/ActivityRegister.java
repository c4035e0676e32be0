/*
 * Shows the registration page by inflating the webview layout into the base navigation screen's
 * add_layout container and having the Webview helper load the "register" action.
 */
package com.britelio.cramat_lib.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Webview;

public class ActivityRegister extends ActivityBaseNavigation {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
        View view = getLayoutInflater().inflate(R.layout.webview, null);
        addLayout.addView(view);
        
        Webview webview = new Webview(this);
        webview.getWebview("register"); 
	}
}
