/*
 * Builds and posts a system notification whose tap opens IndexActivity as the app's launcher
 * entry. showNotification composes it first. On Android 8.0 and later it then registers the
 * channel the builder names, and it posts under an id taken from the current time.
 */
package com.cyvelin.smartegg.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvelin.smartegg.ui.IndexActivity;
import com.aicotech.aicoupdate.R;

public class SENotificationCenter {
    /**
     * The builder and the channel share this id; on Android 8.0 and later a notification is shown
     * only if its channel has been created.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "aico_notification_channel";
    public static Notification composeNotification(Context context,
                                                   CharSequence contentTitle,
                                                   CharSequence contentText) {
        // App First Start Activity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, IndexActivity.class));
        // NEW_TASK allows starting the activity from a non-activity context, and
        // RESET_TASK_IF_NEEDED makes the launch behave like opening the app from the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and each call refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Bitmap
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.icon);
        // Notification.compat_Builder
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Notification notification = nBuilder
                .setContentTitle(contentTitle).setContentText(contentText)
                .setSmallIcon(R.mipmap.egg_logo)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .build();
        // Plain assignment replaces any flags the builder set with auto-cancel alone, so the
        // notification disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    public static void showNotification(Context context, CharSequence contentTitle, CharSequence contentText) {
        // show system-notification
        Notification notification = composeNotification(context, contentTitle, contentText);

        String channelId = NOTIFICATION_CHANNEL_ID;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating one that already exists does not change
        // its importance, so edits to these settings do not reach a channel already made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "AICO";
            String description = "AICO Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The id is the current time in milliseconds cut to an int, so notifications posted in
        // different milliseconds stack instead of replacing each other.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }
}
