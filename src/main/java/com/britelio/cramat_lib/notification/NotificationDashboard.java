/*
 * On construction, reads the launching intent's extras from a notification. When "notifyInApp" is
 * "Y", it opens ActivityWebview with the "url" extra. Any other non-null value opens that URL with
 * an ACTION_VIEW intent. When there are no extras, or "notifyInApp" is missing, it does nothing.
 */
package com.britelio.cramat_lib.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.britelio.cramat_lib.activities.ActivityWebview;

public class NotificationDashboard {

    private Activity activity;

    public NotificationDashboard(Activity activity){
        this.activity = activity;

        handleNotificationWhenAppInBackground();
    }

    private void handleNotificationWhenAppInBackground(){

        Bundle bundle = activity.getIntent().getExtras();

        if(bundle != null){

            String url =  bundle.getString("url");
            String notifyInApp = bundle.getString("notifyInApp");

            if(notifyInApp != null){
                if(notifyInApp.equals("Y")){
                    Intent intent = new Intent(activity, ActivityWebview.class);
                    // Webview.getNotifyUrl reads "url" only when notifyTag is "cloudMessage", so
                    // both extras must stay paired.
                    intent.putExtra("notifyTag", "cloudMessage");
                    intent.putExtra("url", url);
                    intent.putExtra("action", "notification");
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    activity.startActivity(intent);
                }else{

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            }
        }
    }
}
