/*
 * Posts an "upload finished" notification, but only when the session's uploadNotification setting
 * is exactly "on". The notification uses the app name as its title and the given message as its
 * text. Tapping it opens ActivityWebview with the "notification" action. The builder is created
 * without a channel.
 */
package com.britelio.cramat_lib.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.activities.ActivityWebview;
import com.britelio.cramat_lib.library.Sessions;

public class NotificationUpload {

    private Context context;

    public NotificationUpload(Context context){
        this.context = context;
    }

    public void process(String notifyId,final String notifyMsg){
        Sessions sessions = new Sessions(context);
        if(sessions.uploadNotification != null && sessions.uploadNotification.equals("on")){

            // The numeric notifyId becomes the notification id, so posting the same id again
            // replaces the earlier notification; Integer.parseInt throws NumberFormatException for
            // non-numeric input.
            int uId = Integer.parseInt(notifyId);
            String notifyTitle = context.getString(R.string.app_name);

            NotificationManager notificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, ActivityWebview.class);
            intent.putExtra("notifyTag", "uploaded");
            intent.putExtra("action", "notification");
            // PendingIntents are matched by intent equality, which ignores extras but compares
            // actions. With request code 0 and FLAG_UPDATE_CURRENT, a time-based action gives each
            // notification its own PendingIntent instead of overwriting the previous one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notification = new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMsg);

            Notification notify = notification.build();

            notificationManager.notify(uId, notify);

        }
    }
}
