/*
 * Checks where the splash screen sends the driver. A fresh install goes to login, and once signed
 * in the driver goes to the screen that matches the stored ride state. Refused location permission
 * closes the app. A tapped notification opens the ride request or the dashboard directly. Each
 * case starts the splash screen through the AppTestCase launch helper, then reads the next started
 * screen or asserts that none follows.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixnolia.syflextechno.hanscabdriver.AppTestCase;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void freshInstallWithLocationLandsOnLogin() {
        // With no sign-in and no permissions denied, the splash hands over to login.
        launch(null);
        awaitScreen(LoginActivity.class);
    }

    @Test
    public void signedInDriverIsRoutedByRideState() {
        signIn("ravi", "ravi123");
        // Each pair is a stored ride state and the screen it must open; depart and reached still
        // open the accepted screen.
        String[][] routes = {{"default", "DashBoard"}, {"accepted", "RideAccepted"}, {"depart", "RideAccepted"},
                {"reached", "RideAccepted"}, {"started", "RideStarted"}, {"finished", "RideFinished"}};
        for (String[] route : routes) {
            // default is never written, so the first launch checks the state that sign-in leaves.
            if (!route[0].equals("default")) {
                new RideSession(app).setRideSession(route[0]);
            }
            launch(null);
            Intent next = nextScreen();
            // The state is the failure message, so a wrong route names the state that took it.
            assertEquals(route[0], SplashScreen.class.getPackage().getName() + "." + route[1], next.getComponent().getClassName());
        }
    }

    @Test
    public void refusedLocationClosesTheApp() {
        // With both location permissions denied, the splash asks for them under request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreen splash = launch(null);
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);

        // The driver refuses, is told why, and gives up.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Both are denied while a rationale is allowed, so the explanation dialog appears, and its
        // negative button finishes the activity once the looper has run.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Need GPS permission for getting your location", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // Approximate location alone is not enough either.
        splash = launch(null);
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // Nor is a refusal for good.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        splash = launch(null);
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With no rationale for fine location, the splash is finishing without any dialog button
        // being pressed.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappedRideNotificationStoresTheRideAndOpensTheRequest() {
        // The extras mirror the data keys of the push bundle, as a tapped notification hands them
        // to the activity it launches.
        Intent tapped = new Intent(app, SplashScreen.class)
                .putExtra("notification_type", "new_booking").putExtra("customer_name", "Anita Mishra")
                .putExtra("customer_phone", "9000000001").putExtra("booking_id", "1001")
                .putExtra("travel_distance", "11.2").putExtra("pick_location", "Master Canteen")
                .putExtra("drop_location", "KIIT Campus").putExtra("pick_location_lat", "20.27")
                .putExtra("pick_location_long", "85.84").putExtra("drop_location_lat", "20.355")
                .putExtra("drop_location_long", "85.819");
        launch(tapped);
        // The request is the only screen the tap opens, after the splash time too.
        assertEquals(RideRequest.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(nextScreen());
        RideSession ride = new RideSession(app);
        assertEquals("1001", ride.getRideId());
        assertEquals("Anita Mishra", ride.getCustomerName());
        assertEquals("Master Canteen", ride.getPickAddress());
        assertEquals("85.819", ride.getDrLn());
        // oneriderequest is the request status that the tap records.
        assertEquals("oneriderequest", ride.getRideRequestStatus());

        // A cancellation carries more than its type: the dashboard still opens once.
        launch(new Intent(app, SplashScreen.class).putExtra("notification_type", "cancel_ride").putExtra("booking_id", "1001")
                .putExtra("from", "956214785").putExtra("google.message_id", "0:1").putExtra("collapse_key", "rides"));
        // The sender, message id and collapse key extras do not turn this into a booking; the
        // dashboard is the only screen started.
        assertEquals(DashBoard.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(nextScreen());
    }
}
