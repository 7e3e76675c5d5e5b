/*
 * Drives the driver app end to end under Robolectric. A booking arrives as a push handed straight
 * to the messaging service, and the test taps through the request, accepted, started and finished
 * screens. GPS fixes go through the shadow location manager while the trip job runs. Results are
 * read back from the shared RideSession, from the local distance broadcasts and from the backend's
 * access log. The helpers at the top build the push bundle and the fixes, and rideThrough replays
 * the same flow for the rental and outstation screen sets.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnolia.syflextechno.hanscabdriver.AppTestCase;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.Constants;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.fcm.MyFirebaseMessagingService;
import com.ixnolia.syflextechno.hanscabdriver.services.LocationJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RideFlowTest extends AppTestCase {

    /** Hands the service the push message that the backend sends for a new booking. */
    static void pushNewBooking(String bookingId, String rideType, String pickLat, String pickLong, String dropLat, String dropLong, boolean notification) {
        // Every field is put as a string, as data messages carry them, so callers pass even the
        // coordinates as text.
        Bundle message = new Bundle();
        message.putString("notification_type", "new_booking");
        message.putString("customer_name", "Anita Mishra");
        message.putString("customer_phone", "9000000001");
        message.putString("booking_id", bookingId);
        message.putString("travel_distance", "11.2");
        message.putString("pick_location", "Master Canteen, Bhubaneswar");
        message.putString("drop_location", "KIIT Campus, Bhubaneswar");
        message.putString("pick_location_lat", pickLat);
        message.putString("pick_location_long", pickLong);
        message.putString("drop_location_lat", dropLat);
        message.putString("drop_location_long", dropLong);
        message.putString("ride_type", rideType);
        // With notification set, the bundle also gets notification keys, so the RemoteMessage
        // carries a title and body besides the data.
        if (notification) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", "New ride");
            message.putString("gcm.n.body", "A customer is waiting");
        }
        // A fresh service is set up on each call and the message is delivered to it directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));
    }

    /**
     * Builds a bare GPS fix; drive stamps its times just before handing it over.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Hands the location manager one fix every ten seconds. */
    void drive(Location... fixes) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (Location fix : fixes) {
            // Stamping each fix with the current clocks makes it look fresh on delivery, since the
            // simulated clock moves ten seconds between fixes.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            // Idling advances the simulated clock by ten seconds and runs whatever the fix posted,
            // so the broadcasts for one fix land before the next fix is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    @Test
    public void wholeCityRideFromPushToBill() {
        signIn("ravi", "ravi123");
        pushNewBooking("1001", "City Ride", "20.27", "85.84", "20.355", "85.819", false);
        RideRequest request = awaitScreen(RideRequest.class);
        assertEquals("Master Canteen, Bhubaneswar", ((TextView) request.findViewById(R.id.pickPoint)).getText().toString());
        assertEquals("KIIT Campus, Bhubaneswar", ((TextView) request.findViewById(R.id.dropPoint)).getText().toString());
        assertEquals("City Ride", ((TextView) request.findViewById(R.id.rentout_extra)).getText().toString());
        // The request screen rings as soon as it opens; the reject test checks that the ring
        // stops.
        assertTrue(request.ring.isPlaying());

        click(request, R.id.rideaccept);
        RideAccepted accepted = awaitScreen(RideAccepted.class);
        // One RideSession is reused through the test, and its getters later return "started" and
        // then "finished", so each call reads the stored value.
        RideSession ride = new RideSession(app);
        // The code is read from the session rather than from the push, which carries none.
        assertEquals(4, ride.getRideOTP().length());
        assertEquals("Anita Mishra", ((TextView) accepted.findViewById(R.id.customername)).getText().toString());
        type(accepted, R.id.otp, ride.getRideOTP());
        click(accepted, R.id.startride);
        RideStarted started = awaitScreen(RideStarted.class);
        assertEquals("started", ride.getRideSession());
        // The driver cancels the location settings dialog, which hands back no data.
        started.onActivityResult(2000, Activity.RESULT_CANCELED, null);

        // The ride screen scheduled the trip job; the scheduler runs it and the car moves.
        LocationJobService tracker = Robolectric.setupService(LocationJobService.class);
        // A true result means the job keeps running past this call; the test checks later that it
        // was finished.
        assertTrue(tracker.onStartJob(null));
        final List<String> travelled = new ArrayList<>();
        // Collects the running distance that the tracker broadcasts locally under
        // MyTravelDistance, one string per fix.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                travelled.add(intent.getStringExtra("dis"));
            }
        }, new IntentFilter("MyTravelDistance"));
        drive(fix(20.2700, 85.8400), fix(20.3100, 85.8300), fix(20.3550, 85.8190));
        // Three fixes give three broadcasts. The first is 0.0 because there is no earlier point,
        // and the third holds the whole trip, about 9.66 km.
        assertEquals(3, travelled.size());
        assertEquals("0.0", travelled.get(0));
        assertEquals(9.66, Double.parseDouble(travelled.get(2)), 0.01);
        // The session keeps the latitude of the last fix as text.
        assertEquals("20.355", ride.getPresentLati());
        String distance = ride.getWayPointDistance();
        // The session's waypoint distance is the same string the last broadcast carried; it is
        // kept so it can be compared after completion.
        assertEquals(travelled.get(2), distance);
        // Constants.arrayWaypoints is a static list, holding one entry per fix here.
        assertEquals(3, Constants.arrayWaypoints.size());

        click(started, R.id.completeride);
        RideFinished bill = awaitScreen(RideFinished.class);
        assertEquals("finished", ride.getRideSession());
        String text = ((TextView) bill.findViewById(R.id.bill)).getText().toString();
        // Bill lines are matched as substrings, and the whole bill is the failure message so a
        // mismatch shows it.
        assertTrue(text, text.contains("Distance : 9.66 Km"));
        // The fare splits into Rs 100.00 from the wallet and Rs 75.82 in cash, Rs 175.82 together.
        assertTrue(text, text.contains("Paid by wallet : Rs 100.00"));
        assertTrue(text, text.contains("Collect in cash : Rs 75.82"));

        // Completing the ride stopped the trip: later fixes add nothing.
        assertTrue(shadowOf(tracker).getIsJobFinished());
        // getBoolean defaults to true here, so this passes only if the flag was written as false,
        // not merely left absent.
        assertFalse(app.getSharedPreferences("track", 0).getBoolean("isServiceStarted", true));
        // A fix ten seconds later, well past the drop, must leave the stored distance as it was.
        drive(fix(20.4000, 85.9000));
        assertEquals(distance, ride.getWayPointDistance());

        // A relaunch with no intent has to rebuild the identical bill from stored state.
        assertEquals(text, billAfterRestart());

        click(bill, R.id.done);
        awaitScreen(DashBoard.class);
        // Done returns to the dashboard and resets the ride state to default.
        assertEquals("default", new RideSession(app).getRideSession());
    }

    /** Accepts the pushed booking, starts it with the customer's code, drives it and completes it. */
    private String rideThrough(String bookingId, String type, String dropLat, String dropLong,
                               Class<? extends RideAccepted> acceptedScreen, Class<? extends Activity> startedScreen,
                               Class<? extends RideFinished> billScreen) {
        signIn("ravi", "ravi123");
        // The pickup is fixed here, and the first fix driven below sits exactly on it.
        pushNewBooking(bookingId, type, "20.296", "85.864", dropLat, dropLong, false);
        RideRequest request = awaitScreen(RideRequest.class);
        click(request, R.id.rideaccept);
        RideAccepted accepted = awaitScreen(acceptedScreen);
        EditText code = accepted.findViewById(R.id.otp);
        click(accepted, R.id.startride);
        // An empty code is refused first, with the Enter OTP error.
        assertEquals("Enter OTP", code.getError().toString());
        String right = new RideSession(app).getRideOTP();
        // Picks a wrong code that is sure to differ: 1111 when the real code is 0000, otherwise
        // 0000.
        code.setText(right.equals("0000") ? "1111" : "0000");
        click(accepted, R.id.startride);
        assertEquals("Wrong OTP", code.getError().toString());
        code.setText(right);
        click(accepted, R.id.startride);
        Activity started = awaitScreen(startedScreen);
        // The started screen is typed only as Activity here, so the canceled result with null data
        // goes through the shadow.
        shadowOf(started).callOnActivityResult(2000, Activity.RESULT_CANCELED, null);

        LocationJobService tracker = Robolectric.setupService(LocationJobService.class);
        tracker.onStartJob(null);
        // Two fixes: the first on the pickup point, the second about five km south of it.
        drive(fix(20.2960, 85.8640), fix(20.2500, 85.8500));
        // Tapped again while the answer is slow, the ride is completed with the same trip.
        click(started, R.id.completeride);
        click(started, R.id.completeride);
        RideFinished bill = awaitScreen(billScreen);
        List<String> completions = new ArrayList<>();
        // The log is rescanned from the start on each poll, hence the clear, and the wait ends
        // only when exactly two completion calls are present.
        await(() -> {
            completions.clear();
            for (String line : backend.accessLog()) {
                if (line.contains("method=journeySetasComplete")) {
                    completions.add(line);
                }
            }
            return completions.size() == 2;
        });
        // Identical log lines mean both completions sent the same parameters.
        assertEquals(completions.get(0), completions.get(1));
        return ((TextView) bill.findViewById(R.id.bill)).getText().toString();
    }

    /** Starts the app again while the ride is finished, and reads the bill it shows. */
    private String billAfterRestart() {
        // Launching with no intent starts the splash screen plainly, so only the finished ride
        // state can route it to the bill.
        launch(null);
        RideFinished again = awaitScreen(RideFinished.class);
        return ((TextView) again.findViewById(R.id.bill)).getText().toString();
    }

    @Test
    public void rentalRideStartsAndBillsOnItsOwnScreens() {
        String bill = rideThrough("1002", "Rental - 4 hrs 40 km", "", "",
                RideAcceptedRental.class, RidestartedRental.class, RideFinishedRental.class);
        // Only the two driven fixes count, giving 5.30 km, and nothing is paid from the wallet on
        // this ride.
        assertTrue(bill, bill.contains("Distance : 5.30 Km"));
        assertTrue(bill, bill.contains("Paid by wallet : Rs 0.00"));
    }

    @Test
    public void outstationRideBillAddsTheDriverAllowance() {
        String bill = rideThrough("1003", "Outstation", "19.798", "85.825",
                RideAcceptedOutstation.class, RideStartedOutstation.class, RideFinishedOutstation.class);
        assertTrue(bill, bill.contains("Driver allowance : Rs 300.00"));
        // Travel cost plus allowance is Rs 415.08, and the asserted GST of Rs 20.75 is five
        // percent of that, rounded.
        assertTrue(bill, bill.contains("Travel cost : Rs 115.08"));
        // GST is taken on the travel cost and the allowance.
        assertTrue(bill, bill.contains("GST : Rs 20.75"));
        // A restart shows the same bill, allowance included.
        assertEquals(bill, billAfterRestart());
    }

    @Test
    public void rejectedRideIsForgottenAndATakenRideRefused() {
        signIn("ravi", "ravi123");
        pushNewBooking("1001", "City Ride", "20.27", "85.84", "20.355", "85.819", false);
        RideRequest request = awaitScreen(RideRequest.class);
        click(request, R.id.ridereject);
        // Rejecting starts the dashboard, clears the stored booking id back to default and
        // silences the ring.
        assertEquals(DashBoard.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("default", new RideSession(app).getRideId());
        assertFalse(request.ring.isPlaying());

        // The test expects the app to refuse the acceptance of booking 901 with a toast and to
        // start no screen.
        pushNewBooking("901", "City Ride", "20.289", "85.845", "20.252", "85.817", false);
        request = awaitScreen(RideRequest.class);
        click(request, R.id.rideaccept);
        // Polls until that message is the latest toast shown.
        await(() -> "This ride is no longer available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextScreen());
    }

    @Test
    public void cancelKeepsTheRideAndANotificationReachesTheDashboard() {
        signIn("ravi", "ravi123");
        Bundle cancel = new Bundle();
        cancel.putString("notification_type", "cancel_ride");
        cancel.putString("booking_id", "1001");
        // A cancel_ride push is delivered to a new service instance and recorded as the session's
        // notification type.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(cancel));
        RideSession ride = new RideSession(app);
        assertEquals("cancel_ride", ride.getNotificationType());
        // A message without a type changes nothing.
        cancel.remove("notification_type");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(cancel));
        assertEquals("cancel_ride", ride.getNotificationType());
        // The cancel stores no booking and starts no screen.
        assertEquals("default", ride.getRideId());
        assertEquals(null, nextScreen());

        pushNewBooking("1001", "City Ride", "20.27", "85.84", "20.355", "85.819", true);
        // Idling lets posted work, the dashboard's broadcast included, run before the started
        // screens are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The service opens the request, and so does the dashboard on the MyData broadcast.
        Intent fromDashboard = nextScreen();
        Intent fromService = nextScreen();
        assertEquals(RideRequest.class.getName(), fromDashboard.getComponent().getClassName());
        // The first intent taken, from the dashboard, carries no FLAG_ACTIVITY_NEW_TASK, since an
        // activity needs none to start another; only the target of the service's intent is
        // checked.
        assertEquals(0, fromDashboard.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(RideRequest.class.getName(), fromService.getComponent().getClassName());
    }
}
