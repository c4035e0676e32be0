/*
 * Builds and posts a status-bar notification on Android 8.0 and later. The constructor registers
 * one notification channel and keeps the NotificationManager it used, and createNotification posts
 * to that same channel, so the constructor must run before any notification is shown. Depending on
 * notifyInApp, tapping the notification opens the in-app web view with the URL or hands the URL to
 * whichever app handles viewing it.
 */
package com.britelio.cramat_lib.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.activities.ActivityWebview;

public class FirebaseNotify2 {
    private Context context;
    /**
     * Used by both createChannels and createNotification, so registration and posting always refer
     * to the same channel.
     */
    private String ANDROID_CHANNEL_ID = "my_channel_01";
    private String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private NotificationManager notificationManager;
    private NotificationManager mManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public FirebaseNotify2(Context ctx) {
        this.context = ctx;
        createChannels();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {
        // Stored in the field that createNotification later uses to post.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.GREEN);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(androidChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotification(String title, String message, String url, String notifyInApp) {
        // A null notifyInApp posts nothing; "Y" targets the in-app web view and any other value
        // opens the URL externally.
        if (notifyInApp != null) {
            Intent intent;

            if (notifyInApp.equals("Y")) {
                intent = new Intent(context, ActivityWebview.class);
                intent.putExtra("notifyTag", "cloudMessage");
                intent.putExtra("url", url);
                intent.putExtra("action", "notification");
                // A unique action makes each Intent differ under Intent.filterEquals, so
                // PendingIntent.getActivity with request code 0 yields a new PendingIntent
                // carrying this URL instead of one holding an earlier notification's extras.
                intent.setAction(Long.toString(System.currentTimeMillis()));

            } else {
                // open browser for external URLs
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }


            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            Notification.Builder builder = new Notification.Builder(context.getApplicationContext(),
                    ANDROID_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(android.R.drawable.stat_notify_more)
                    .setChannelId(ANDROID_CHANNEL_ID);

            notificationManager.notify(0, builder.build()); //fixed id, a new notification replaces the previous one

        }

    }
}
