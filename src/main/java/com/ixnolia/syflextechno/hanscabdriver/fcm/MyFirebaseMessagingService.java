/*
 * Receives Firebase Cloud Messaging messages for the driver app and copies ride details from the
 * data payload into a RideSession. The payload is read twice. The first pass fixes the ride type
 * at Normal, and the second takes the sender's ride type and addresses, so the second pass
 * overwrites the first wherever it gets that far. A new_booking type then opens RideRequest over
 * the lock screen, and any message carrying a notification payload is rebroadcast locally under
 * the MyData action.
 */
package com.ixnolia.syflextechno.hanscabdriver.fcm;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnolia.syflextechno.hanscabdriver.activities.RideRequest;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String title, body;
    public static Handler handler = new Handler();
    RideSession session;
    NotificationHelper notificationHelper;
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        // The broadcaster is assigned only here, and onMessageReceived uses it to send the MyData
        // intent, so that method depends on onCreate having run first.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase  Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both objects are rebuilt for every message: RideSession gets the application context,
        // and the helper gets this service as its context.
        session = new RideSession(getApplicationContext());
        notificationHelper = new NotificationHelper(this);
        Log.d("FCMService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMService", "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData() != null) {
                Log.d("NotificationTag", "1");
                Log.d("FCMService1", String.valueOf(remoteMessage.getData().keySet()));
                try {
                    // The body reads fixed keys rather than the loop variable, so each pass writes
                    // the same values; a payload with three keys runs it three times with
                    // identical results.
                    for (String key : remoteMessage.getData().keySet()) {
                        Log.d("NotificationTag", "2");
                        // Map.get returns null for a missing key, so toString throws a
                        // NullPointerException that the catch below swallows, leaving the values
                        // from earlier setters in the session.
                        session.setNotificationType(remoteMessage.getData().get("notification_type").toString());
                        // A cancel_ride notice records only its type; every other type must also
                        // carry all eight ride keys read in the else branch.
                        if (remoteMessage.getData().get("notification_type").toString().equalsIgnoreCase("cancel_ride")) {

                        } else {
                            session.setCustomerName(remoteMessage.getData().get("customer_name").toString());
                            session.setCustomerPhone(remoteMessage.getData().get("customer_phone").toString());
                            session.setRideId(remoteMessage.getData().get("booking_id").toString());
                            session.setTravelDistance(remoteMessage.getData().get("travel_distance").toString());
                            session.setDrLn(remoteMessage.getData().get("drop_location_long").toString());
                            session.setDrLt(remoteMessage.getData().get("drop_location_lat").toString());
                            session.setPkLn(remoteMessage.getData().get("pick_location_long").toString());
                            session.setPkLt(remoteMessage.getData().get("pick_location_lat").toString());
                            // This pass fixes the ride type at Normal and stores no addresses; the
                            // second pass replaces the ride type with the payload's ride_type
                            // value.
                            session.setRideType("Normal");
                            session.setRideRequestStatus("oneriderequest");
                        }
                        Log.d("olaskdif", session.getRideType());
                        Log.d("olaskdif", session.getRideId());
                        Log.d("olaskdif", session.getPackageHours());
                        Log.d("olaskdif", session.getCustomerName());
                        Log.d("olaskdif", session.getCustomerPhone());
                        Log.d("olaskdif", session.getTravelDistance());
                        Log.d("olaskdif", session.getPkLt());
                        Log.d("olaskdif", session.getPkLn());
                        Log.d("olaskdif", session.getDrLt());
                        Log.d("olaskdif", session.getDrLn());
                        Log.d("olaskdif", session.getPickAddress());
                        Log.d("olaskdif", session.getDropAddress());

                    }
                } catch (Exception e) {
                    // A message lacking a key the loop reads ends it here; the second pass below
                    // reads the same keys and logs it.
                }
            }

        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        try {
            // A message without a notification payload makes getNotification return null, so this
            // throws, and the empty catch keeps title and body at their previous values.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } catch (Exception e) {

        }
        if (remoteMessage.getData().size() > 0) {
            Log.e("jodnm1", "Data Payload: " + remoteMessage.getData().toString());

            try {
                session.setNotificationType(remoteMessage.getData().get("notification_type").toString());
                if (remoteMessage.getData().get("notification_type").toString().equalsIgnoreCase("cancel_ride")) {

                } else {
                    session.setCustomerName(remoteMessage.getData().get("customer_name").toString());
                    session.setCustomerPhone(remoteMessage.getData().get("customer_phone").toString());
                    session.setRideId(remoteMessage.getData().get("booking_id").toString());
                    session.setTravelDistance(remoteMessage.getData().get("travel_distance").toString());
                    session.setDrLn(remoteMessage.getData().get("drop_location_long").toString());
                    session.setDrLt(remoteMessage.getData().get("drop_location_lat").toString());
                    session.setPkLn(remoteMessage.getData().get("pick_location_long").toString());
                    session.setPkLt(remoteMessage.getData().get("pick_location_lat").toString());
                    // Setters run in order until a key is missing, so a partial payload is partly
                    // stored. For example, a payload lacking pick_location still stores the new
                    // customer, coordinates and distance but keeps the Normal ride type from the
                    // first pass and the old addresses.
                    session.setPickAddress(remoteMessage.getData().get("pick_location").toString());
                    session.setDropAddress(remoteMessage.getData().get("drop_location").toString());
                    session.setRideType(remoteMessage.getData().get("ride_type").toString());
                    session.setRideRequestStatus("oneriderequest");
                }
                Log.d("olaskdif", session.getRideType());
                Log.d("olaskdif", session.getRideId());
                Log.d("olaskdif", session.getPackageHours());
                Log.d("olaskdif", session.getCustomerName());
                Log.d("olaskdif", session.getCustomerPhone());
                Log.d("olaskdif", session.getTravelDistance());
                Log.d("olaskdif", session.getPkLt());
                Log.d("olaskdif", session.getPkLn());
                Log.d("olaskdif", session.getDrLt());
                Log.d("olaskdif", session.getDrLn());
                Log.d("olaskdif", session.getPickAddress());
                Log.d("olaskdif", session.getDropAddress());
                // Only new_booking launches the ride screen, and the keyguard is disabled first so
                // RideRequest can appear while the device is locked.
                if (remoteMessage.getData().get("notification_type").toString().equalsIgnoreCase("new_booking")) {
                    Log.d("mopedig", "MyFirebaseMessagingService");
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("abc");
                    keyguardLock.disableKeyguard();
                    Intent i = new Intent();

                    i.setClass(this, RideRequest.class);

                    // required to start new activity outside of an existing activity context
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            } catch (Exception e) {
                // Any missing key or failed launch lands here, so this message is the only record
                // of why the session was left partly updated.
                Log.e("jodnm2", "Exception: " + e.getMessage());
            }
        }
        // The local broadcast goes out only when a notification payload exists, so a data-only
        // message updates the session but sends nothing. Its notification_type extra is null when
        // the data lacks that key, so receivers of MyData must handle a missing value.
        if (remoteMessage.getNotification() != null) {
            Log.d("kjhsj_4", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("kjhsj_5", "Message Notification Body: " + remoteMessage.getNotification().getTitle());

            // pass along the data
            Intent intent = new Intent("MyData");

            // Data you need to pass to activity
            intent.putExtra("notification_type", remoteMessage.getData().get("notification_type"));

            broadcaster.sendBroadcast(intent);
        }
    }


    @Override
    public void onNewToken(String refreshedToken) {
        // The refreshed token is only logged; nothing here stores it or sends it anywhere.
        Log.d("FCMID", "Refreshed token: " + refreshedToken);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param object FCM message body received.
     */
    private void handleDataMessage(JSONObject object) {
        // Expects DgTitle and DgMessage; if either is missing, getString throws and no
        // notification is shown. Uses the notificationHelper field set in onMessageReceived.
        Log.e("jodnm3", "push json: " + object.toString());

        try {
            title = object.getString("DgTitle");
            body = object.getString("DgMessage");
            // createNotification posts under one fixed id, so each call replaces the notification
            // shown by the previous one.
            notificationHelper.createNotification(title, body);
        } catch (JSONException e) {
            Log.e("jodnm4", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("jodnm5", "Exception: " + e.getMessage());
        }
    }
}
