/*
 * Posts a notification that opens RideRequest when tapped. Each call rebuilds the builder. On
 * Android O and later it first registers a high-importance channel with lights and vibration,
 * under the same channel ID the builder uses, and then posts under one fixed notification id.
 */
package com.ixnolia.syflextechno.hanscabdriver.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.activities.RideRequest;

public class NotificationHelper {
    /**
     * The int id passed to notify at the end of createNotification uses the same digits as this
     * channel key.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "956214785";
    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    public static NotificationManager mNotificationManager;

    public NotificationHelper(Context context) {
        this.mContext = context;
    }

    public void createNotification(String title, String message) {
        Intent intent = new Intent(mContext, RideRequest.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it rather than creating a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,             PendingIntent.FLAG_UPDATE_CURRENT);


        // The cast requires the icon to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException to the caller.
        BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_stat_ic_notification);
        Bitmap largeIcon = bd.getBitmap();

// Build the notification
        mBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);

        mBuilder.setLargeIcon(largeIcon);
        // setTimeoutAfter(20000) cancels the notification after 20 seconds if it is still showing,
        // and auto-cancel removes it once tapped.
        mBuilder.setContentTitle(title).setTimeoutAfter(20000).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).setContentText(message)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // With a fixed id, each call replaces the previous notification instead of adding another.
        mNotificationManager.notify(956214785, mBuilder.build());

    }


}
