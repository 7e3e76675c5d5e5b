/*
 * Checks under Robolectric that NotificationHelper.createNotification posts a notification with
 * the given title and text, whose tap intent targets the RideRequest activity, on a channel
 * created with high importance.
 */
package com.ixnolia.syflextechno.hanscabdriver.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixnolia.syflextechno.hanscabdriver.activities.RideRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void rideNotificationOpensTheRequest() {
        Context context = RuntimeEnvironment.getApplication();
        new NotificationHelper(context).createNotification("New ride", "A customer is waiting");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test looks the notification up by id 956214785 and its channel by the same digits as
        // a string, so NotificationHelper must use that one number for both or these lookups fail.
        Notification notification = shadowOf(manager).getNotification(956214785);
        assertEquals("956214785", notification.getChannelId());
        assertEquals("New ride", shadowOf(notification).getContentTitle().toString());
        assertEquals("A customer is waiting", shadowOf(notification).getContentText().toString());
        // Robolectric's shadow unwraps the PendingIntent to the Intent it was built from, so the
        // test can check which activity a tap would start.
        assertEquals(RideRequest.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("956214785").getImportance());
    }
}
