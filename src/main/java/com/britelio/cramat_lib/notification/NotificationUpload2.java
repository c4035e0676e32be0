/*
 * Does the same as NotificationUpload for Android 8.0 and later, where notifications need a
 * channel. The constructor registers the channel and stores the NotificationManager in a field.
 * process then posts to that channel, so the constructor must run before process. The upload
 * notification is posted only when the session's uploadNotification setting is "on".
 */
package com.britelio.cramat_lib.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.library.Sessions;

public class NotificationUpload2 {

    private Context context;
    /**
     * This id links the notifications posted in process to the channel created in createChannels;
     * both must use the same value.
     */
    private String ANDROID_CHANNEL_ID = "my_channel_01";
    private String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private NotificationManager notificationManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationUpload2(Context context){
        this.context = context;
        createChannels();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {

        // process relies on this field being set here, which the constructor guarantees.
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel androidChannel = new NotificationChannel(
                ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);

        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);

        androidChannel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its text.
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Registering a channel whose id already exists creates no duplicate, so constructing this
        // class repeatedly is harmless.
        notificationManager.createNotificationChannel(androidChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void process(String notifyId,final String notifyMsg){
        Sessions sessions = new Sessions(context);
        if(sessions.uploadNotification != null && sessions.uploadNotification.equals("on")){

            // The parsed id is the notification id, so the same id replaces the earlier
            // notification; non-numeric input throws NumberFormatException.
            int uId = Integer.parseInt(notifyId);
            String notifyTitle = context.getString(R.string.app_name);

            Intent intent = new Intent(context, ActivityWebview.class);
            intent.putExtra("notifyTag", "uploaded");
            intent.putExtra("action", "notification");
            // The time-based action keeps each PendingIntent distinct under request code 0 and
            // FLAG_UPDATE_CURRENT, as intent matching ignores extras.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notification = new Notification.Builder(context.getApplicationContext(),
                    ANDROID_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMsg)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(ANDROID_CHANNEL_ID);

            notificationManager.notify(uId, notification.build());

        }

    }
}
