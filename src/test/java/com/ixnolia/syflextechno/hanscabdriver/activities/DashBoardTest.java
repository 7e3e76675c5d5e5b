/*
 * Drives the dashboard after a real sign-in against the test backend. It covers the online toggle,
 * the riding-category dialog, the bottom tab bar, the go-to screen, the double back press and the
 * location permission flow that schedules job 112. Each test reads its results from
 * SessionManager, RideSession, toasts and started intents, and uses await to run the main looper
 * until backend answers arrive.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.ixnolia.syflextechno.hanscabdriver.AppTestCase;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.fragment.AccountFragment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.MapFregment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.MoreFragment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.RatingFragment;
import com.ixnolia.syflextechno.hanscabdriver.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashBoardTest extends AppTestCase {

    @Test
    public void toggleTakesTheDriverOnlineAndOffline() {
        // The first click's answer must arrive before the second click, so each step waits on the
        // stored driver status, not on the button.
        DashBoard dash = signIn("ravi", "ravi123");
        ToggleButton toggle = dash.findViewById(R.id.toggleButton);
        SessionManager session = new SessionManager(app);

        toggle.performClick();
        await(() -> "loggedin".equals(session.getDriverStatus()));
        assertTrue(toggle.isChecked());

        toggle.performClick();
        await(() -> "loggedout".equals(session.getDriverStatus()));
        assertFalse(toggle.isChecked());
    }

    @Test
    public void serverRefusalKeepsTheDriverOffline() {
        // This driver's server answer refuses going online, so the toggle is put back and the
        // stored status keeps its initial "default".
        DashBoard dash = signIn("sunil", "sunil123");
        ToggleButton toggle = dash.findViewById(R.id.toggleButton);
        toggle.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Recharge your wallet to go online", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals("default", new SessionManager(app).getDriverStatus());

        // Without a connection the toggle goes back too.
        backend.stop();
        // With the backend stopped the request cannot connect, so the generic connection toast
        // appears and the toggle again ends unchecked.
        toggle.performClick();
        await(() -> "Please check Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(toggle.isChecked());
    }

    @Test
    public void ridingCategoriesArePresetCheckedAndStored() {
        DashBoard dash = signIn("sunil", "sunil123");
        // Clicking the vehicle name opens the category dialog; for this driver only city starts
        // checked.
        click(dash, R.id.vechname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox city = dialog.findViewById(R.id.cityride);
        CheckBox outstation = dialog.findViewById(R.id.outstation);
        CheckBox rental = dialog.findViewById(R.id.rental);
        assertTrue(city.isChecked());
        assertFalse(outstation.isChecked());
        assertFalse(rental.isChecked());

        // Saving with no box checked is refused with a toast.
        city.setChecked(false);
        dialog.findViewById(R.id.setcategory).performClick();
        assertEquals("Select atleast 1 riding category", ShadowToast.getTextOfLatestToast());

        city.setChecked(true);
        rental.setChecked(true);
        dialog.findViewById(R.id.setcategory).performClick();
        SessionManager session = new SessionManager(app);
        // With city and rental checked, "1,3" is stored, and by then the dialog has closed.
        await(() -> "1,3".equals(session.getRidingCategory()));
        assertFalse(dialog.isShowing());
    }

    private Fragment shownTab(DashBoard dash) {
        // Fragment replacement is committed through the main looper, so the looper is idled before
        // the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dash.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private int color(DashBoard dash, int textId) {
        return ((TextView) dash.findViewById(textId)).getCurrentTextColor();
    }

    @Test
    public void bottomBarSwitchesTabs() {
        DashBoard dash = signIn("ravi", "ravi123");
        assertTrue(shownTab(dash) instanceof MapFregment);
        // The selected tab's text takes #FF7043 and the others take #B2B2B2.
        int selected = Color.parseColor("#FF7043");

        ((android.view.View) dash.findViewById(R.id.account).getParent()).performClick();
        assertTrue(shownTab(dash) instanceof AccountFragment);
        assertEquals(selected, color(dash, R.id.accountstext));
        assertEquals(Color.parseColor("#B2B2B2"), color(dash, R.id.drivertext));

        ((android.view.View) dash.findViewById(R.id.rating).getParent()).performClick();
        assertTrue(shownTab(dash) instanceof RatingFragment);
        assertEquals(selected, color(dash, R.id.ratingstext));
        // Ravi's rides: one rated 4, one not rated yet.
        await(() -> "4.0".equals(((TextView) dash.findViewById(R.id.avgrating)).getText().toString()));
        // The unrated ride is not counted, so the average is 4/1 and the count is one.
        assertEquals("1 rated rides", ((TextView) dash.findViewById(R.id.ratedcount)).getText().toString());

        ((android.view.View) dash.findViewById(R.id.more).getParent()).performClick();
        assertTrue(shownTab(dash) instanceof MoreFragment);
        click(dash, R.id.profile);
        // nextScreen only reads the intent the tab started; the screens themselves are not created
        // here.
        assertEquals(Profilepage.class.getName(), nextScreen().getComponent().getClassName());
        click(dash, R.id.rejectedrides);
        assertEquals(RejectedJob.class.getName(), nextScreen().getComponent().getClassName());

        ((android.view.View) dash.findViewById(R.id.driver).getParent()).performClick();
        assertTrue(shownTab(dash) instanceof MapFregment);
        assertEquals(selected, color(dash, R.id.drivertext));
    }

    @Test
    public void gotoHandsTheDestinationToNavigation() {
        DashBoard dash = signIn("ravi", "ravi123");
        click(dash, R.id.gotoo);
        Goto go = awaitScreen(Goto.class);
        click(go, R.id.go);
        // An empty destination is flagged on the field before any intent starts.
        assertEquals("Enter destination", ((EditText) go.findViewById(R.id.destination)).getError().toString());

        type(go, R.id.destination, "Puri Beach");
        click(go, R.id.go);
        Intent navigation = nextScreen();
        // The space is encoded as %20 and mode=d asks for driving; the intent is addressed to the
        // Google Maps package.
        assertEquals("google.navigation:q=Puri%20Beach&mode=d", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        DashBoard dash = signIn("ravi", "ravi123");
        dash.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // The first press only warns and starts nothing.
        assertEquals(null, nextScreen());
        dash.onBackPressed();
        // The second press starts the home screen.
        assertTrue(nextScreen().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void driverLocationIsAskedForThenTracked() {
        // Permission is denied first, so the dashboard asks with request code 99 and schedules no
        // location job.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DashBoard dash = signIn("ravi", "ravi123");
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(99, shadowOf(dash).getLastRequestedPermission().requestCode);
        assertEquals(null, jobs.getPendingJob(112));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // {0, 0} are PERMISSION_GRANTED for both permissions, and on that answer job 112 is
        // scheduled for LocationService.
        dash.onRequestPermissionsResult(99, shadowOf(dash).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        JobInfo job = jobs.getPendingJob(112);
        assertNotNull(job);
        assertEquals(LocationService.class.getName(), job.getService().getClassName());

        // The scheduler runs the job; each fix is stored as the present location.
        LocationService service = Robolectric.setupService(LocationService.class);
        // LocationService does not read its parameters, so null serves here; true means updates
        // were requested.
        assertTrue(service.onStartJob(null));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.2961);
        fix.setLongitude(85.8245);
        shadowOf(locations).simulateLocation(fix);
        // simulateLocation hands the fix to GPS listeners, and idling the main looper runs
        // onLocationChanged before RideSession is read.
        shadowOf(Looper.getMainLooper()).idle();
        RideSession ride = new RideSession(app);
        assertEquals("20.2961", ride.getPresentLati());
        assertEquals("85.8245", ride.getPresentLongi());
    }
}
