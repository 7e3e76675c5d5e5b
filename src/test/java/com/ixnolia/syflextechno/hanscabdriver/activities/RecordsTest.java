/*
 * Exercises the record screens after sign-in against the test backend: account totals, wallet
 * history, ride history with rating, rejected rides, profile view, password change, profile edit
 * and licence expiry. Lists are read only after awaitRows has waited for the adapter count and
 * laid them out. Taps are real touch events, so row click handlers run. Some tests install
 * DeviceGeocoder so that addresses come from coordinates, and one leaves it out to see the
 * coordinate fallback.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;

import com.ixnolia.syflextechno.hanscabdriver.AppTestCase;
import com.ixnolia.syflextechno.hanscabdriver.DeviceGeocoder;
import com.ixnolia.syflextechno.hanscabdriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class RecordsTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows the given number of rows, and lays them out. */
    private static RecyclerView awaitRows(android.app.Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // The list is measured and laid out by hand at 480 by 4000 pixels. That is tall enough for
        // every awaited row to get a child view, so getChildAt finds them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A finger taps the middle of the view. */
    private static void tap(View target, View inside) {
        int[] at = new int[2];
        inside.getLocationInWindow(at);
        int[] origin = new int[2];
        target.getLocationInWindow(origin);
        // Coordinates are relative to the target: with the row at y 300 and the list at y 100 in
        // the window, a row 100 high is tapped at y 250.
        float x = at[0] - origin[0] + inside.getWidth() / 2f;
        float y = at[1] - origin[1] + inside.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after a DOWN at the same point makes a click, and idling then runs the click
        // handler.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live network threads of Volley request queues. */
    private static long volleyThreads() {
        // Each started RequestQueue adds its own NetworkDispatcher threads, so an unchanged count
        // shows that no new queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void accountShowsTheVehicleEarningsAndLinks() {
        DashBoard dash = signIn("ravi", "ravi123");
        // Counted before the tab opens, so it can be compared after the tab's three requests.
        long threads = volleyThreads();
        ((View) dash.findViewById(R.id.account).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> text(dash.getWindow().getDecorView(), R.id.cashcollected).length() > 0
                && text(dash.getWindow().getDecorView(), R.id.amtrecvdinwalt).length() > 0
                && text(dash.getWindow().getDecorView(), R.id.walbal).length() > 0);
        View page = dash.getWindow().getDecorView();
        // Amounts are shown with "Rs. " and two decimals.
        assertEquals("Rs. 575.41", text(page, R.id.walbal));
        assertEquals("Rs. 100.00", text(page, R.id.amtrecvdinwalt));
        assertEquals("Rs. 230.02", text(page, R.id.cashcollected));
        // The three amounts came through the app's one request queue.
        assertEquals(threads, volleyThreads());

        click(dash, R.id.viewwal);
        assertEquals(WalletHistory.class.getName(), nextScreen().getComponent().getClassName());
        click(dash, R.id.viewhistory);
        assertEquals(AcceptedJob.class.getName(), nextScreen().getComponent().getClassName());

        // The driver leaves the tab before its calls fail for want of a connection.
        backend.stop();
        ((View) dash.findViewById(R.id.account).getParent()).performClick();
        // Committing the tab at once makes its loading dialog appear, so the dialog can be
        // captured before the driver leaves.
        dash.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        ((View) dash.findViewById(R.id.driver).getParent()).performClick();
        dash.getSupportFragmentManager().executePendingTransactions();
        // The dialog must close even though the tab that opened it is gone and its requests fail.
        await(() -> !loading.isShowing());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void walletHistoryColoursEntriesAndReloadsOnPull() {
        signIn("ravi", "ravi123");
        WalletHistory history = Robolectric.buildActivity(WalletHistory.class).setup().get();
        // The backend's wallet list for this driver holds three entries.
        RecyclerView list = awaitRows(history, R.id.walbal_recycler_view, 3);

        View topUp = list.getChildAt(0);
        assertEquals("Rs. 500.00", text(topUp, R.id.price));
        // A credit shows in 0xFF27BB4D and has no location row.
        assertEquals(0xFF27BB4D, ((TextView) topUp.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(View.GONE, topUp.findViewById(R.id.locat).getVisibility());

        View fee = list.getChildAt(2);
        assertEquals("Rs. 24.59", text(fee, R.id.price));
        // A debit shows in 0xFFC0392B, with its pick point named by DeviceGeocoder and the booking
        // id in waltadtext.
        assertEquals(0xFFC0392B, ((TextView) fee.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(View.VISIBLE, fee.findViewById(R.id.locat).getVisibility());
        assertEquals("Point 20.289, 85.845", text(fee, R.id.from));
        assertEquals("901", text(fee, R.id.waltadtext));

        SwipeRefreshLayout pull = history.findViewById(R.id.swipe_container);
        // The private refresh listener is read by reflection and called directly, in place of a
        // pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // A row tapped before the new list arrives is still the row shown.
        tap(list, list.getChildAt(0));
        // After the reload the list again shows three rows.
        awaitRows(history, R.id.walbal_recycler_view, 3);
    }

    @Test
    public void rideHistoryOpensDetailsAndTakesARating() {
        signIn("ravi", "ravi123");
        AcceptedJob jobs = Robolectric.buildActivity(AcceptedJob.class).setup().get();
        // There are two rides; each row shows the customer name with its label and the price as
        // "Rs" with two decimals.
        RecyclerView list = awaitRows(jobs, R.id.accept_recycler_view, 2);
        assertEquals("Customer Name : Anita Mishra", text(list.getChildAt(0), R.id.name));
        assertEquals("Rs 153.60", text(list.getChildAt(0), R.id.price));

        // A rated ride shows its stars.
        tap(list, list.getChildAt(0));
        // Tapping a row starts the detail screen; a completed, rated ride shows its stars and
        // hides the smileys.
        RideDetailView rated = awaitScreen(RideDetailView.class);
        assertEquals("CRN 501", text(rated.getWindow().getDecorView(), R.id.textlogo));
        assertEquals("6.8 Km", text(rated.getWindow().getDecorView(), R.id.distance));
        assertEquals("Airport, Bhubaneswar", text(rated.getWindow().getDecorView(), R.id.to));
        assertEquals("OD02AB1234", text(rated.getWindow().getDecorView(), R.id.vehiclenumbr));
        assertEquals(View.VISIBLE, rated.findViewById(R.id.complete).getVisibility());
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.GONE, rated.findViewById(R.id.smile_rating).getVisibility());

        // An unrated one takes a smiley.
        tap(list, list.getChildAt(1));
        RideDetailView unrated = awaitScreen(RideDetailView.class);
        View smileys = unrated.findViewById(R.id.smile_rating);
        assertEquals(View.VISIBLE, smileys.getVisibility());
        assertEquals(View.GONE, unrated.findViewById(R.id.ratingBar).getVisibility());
        // The smiley view is given a 500-pixel width by hand. An UP at x 450 lands near its right
        // end, and the ride later reads 5.
        smileys.layout(0, 0, 500, 50);
        long now = SystemClock.uptimeMillis();
        smileys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 450, 25, 0));
        // Submitting sends the rating and returns to the dashboard with a thanks toast.
        click(unrated, R.id.ratingsubmit);
        awaitScreen(DashBoard.class);
        assertEquals("Thanks for rating the ride", ShadowToast.getTextOfLatestToast());

        // A fresh list is loaded, so the stored rating comes from the backend, not from the old
        // screen.
        jobs = Robolectric.buildActivity(AcceptedJob.class).setup().get();
        list = awaitRows(jobs, R.id.accept_recycler_view, 2);
        tap(list, list.getChildAt(1));
        RideDetailView now5 = awaitScreen(RideDetailView.class);
        assertEquals(5f, ((RatingBar) now5.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void walletEntryWithoutAnAddressShowsItsOwnPoint() {
        // This device's geocoder names no place at all.
        signIn("ravi", "ravi123");
        WalletHistory history = Robolectric.buildActivity(WalletHistory.class).setup().get();
        // Without DeviceGeocoder no address is found, so the row falls back to the coordinates
        // with four decimals: 20.289 shows as 20.2890.
        View credit = awaitRows(history, R.id.walbal_recycler_view, 3).getChildAt(1);
        assertEquals(View.VISIBLE, credit.findViewById(R.id.locat).getVisibility());
        assertEquals("20.2890, 85.8450", text(credit, R.id.from));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void rejectedRidesAreListed() {
        // This driver's rejected list is opened from the More tab.
        DashBoard dash = signIn("sunil", "sunil123");
        ((View) dash.findViewById(R.id.more).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(dash, R.id.rejectedrides);
        RejectedJob rejected = awaitScreen(RejectedJob.class);
        // Sunil's completed ride is left out; his rejected one stays on the screen.
        RecyclerView list = awaitRows(rejected, R.id.reject_recycler_view, 1);
        // The screen stays open with its one row.
        assertFalse(rejected.isFinishing());
        View row = list.getChildAt(0);
        assertEquals("Customer Name : Rahul Sahu", text(row, R.id.name));
        // A rejected row joins address line, locality, admin area, country and postal code with ",
        // ". The wallet row, by contrast, shows the address line alone.
        assertEquals("Point 20.470, 85.890, Bhubaneswar, Odisha, India, 751001", text(row, R.id.from));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rej).getVisibility());
        // The rejected badge is shown and the completed badge hidden.
        assertEquals(View.GONE, row.findViewById(R.id.com).getVisibility());
    }

    @Test
    public void profileShowsTheDriverAndChangesThePassword() {
        signIn("ravi", "ravi123");
        Profilepage profile = Robolectric.buildActivity(Profilepage.class).setup().get();
        EditText name = profile.findViewById(R.id.UserName);
        // The profile fields fill in from the backend's answer, so the test waits for them.
        await(() -> name.getText().length() > 0);
        assertEquals("Ravi Kumar", name.getText().toString());
        assertEquals("ravi@example.com", ((EditText) profile.findViewById(R.id.mailId)).getText().toString());

        EditText old = profile.findViewById(R.id.oldPassword);
        EditText fresh = profile.findViewById(R.id.newPassword);
        click(profile, R.id.buttonUpdate);
        // An update with an empty current password is stopped on that field.
        assertEquals("Enter current password", old.getError().toString());

        old.setText("ravi123");
        fresh.setText("newpass1");
        type(profile, R.id.confirmPassword, "newpass2");
        click(profile, R.id.buttonUpdate);
        // A confirmation that differs puts the error on the new-password field.
        assertEquals("Didnt match", fresh.getError().toString());

        old.setText("wrong");
        type(profile, R.id.confirmPassword, "newpass1");
        click(profile, R.id.buttonUpdate);
        // A wrong current password passes the local checks and is refused by the server.
        await(() -> "Current password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // A password may hold any sign, those that mean something in a URL too.
        old.setText("ravi123");
        // &, space, # and + each carry meaning in URL syntax. Signing in with the new password
        // afterwards shows it was stored as typed.
        fresh.setText("r&v #1+a");
        type(profile, R.id.confirmPassword, "r&v #1+a");
        click(profile, R.id.buttonUpdate);
        await(() -> "Password changed successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        signIn("ravi", "r&v #1+a");
    }

    @Test
    public void profileEditIsCheckedThenSaved() {
        signIn("ravi", "ravi123");
        UpdateProfile edit = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        EditText name = edit.findViewById(R.id.UserName);
        EditText phone = edit.findViewById(R.id.phone_number);
        EditText email = edit.findViewById(R.id.mailId);
        EditText address = edit.findViewById(R.id.address);
        assertEquals("Ravi Kumar", name.getText().toString());

        // Each click fixes the previous field and trips the next check in turn: an empty name, a
        // 5-digit phone, an email without a domain, an empty address.
        name.setText("");
        click(edit, R.id.updateDriverdetails);
        assertEquals("Enter name", name.getError().toString());
        name.setText("Ravi K Sahoo");
        phone.setText("98765");
        click(edit, R.id.updateDriverdetails);
        assertEquals("phone number must be 10 digits", phone.getError().toString());
        phone.setText("9876500000");
        email.setText("ravi@");
        click(edit, R.id.updateDriverdetails);
        assertEquals("Invalid email", email.getError().toString());
        email.setText("ravi.sahoo@example.com");
        address.setText("");
        click(edit, R.id.updateDriverdetails);
        assertEquals("enter address", address.getError().toString());

        address.setText("7 Janpath, Bhubaneswar");
        click(edit, R.id.updateDriverdetails);
        // A valid edit opens the profile screen, which shows the saved values once they are
        // reloaded.
        Profilepage profile = awaitScreen(Profilepage.class);
        EditText shown = profile.findViewById(R.id.UserName);
        await(() -> "Ravi K Sahoo".equals(shown.getText().toString()));
        assertEquals("9876500000", ((EditText) profile.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("7 Janpath, Bhubaneswar", ((EditText) profile.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void licenceExpiryRefusesPastDates() {
        signIn("ravi", "ravi123");
        Profilepage profile = Robolectric.buildActivity(Profilepage.class).setup().get();
        click(profile, R.id.updateDrivinglicense);
        UpdateLicense licence = awaitScreen(UpdateLicense.class);
        assertNotNull(licence.findViewById(R.id.licensenum));

        click(licence, R.id.licensedate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // No day before today can be picked.
        long today = System.currentTimeMillis();
        // The minimum date is the moment the dialog was built, so it lies within the last minute.
        assertTrue(picker.getMinDate() <= today && picker.getMinDate() > today - 60000);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        picker.updateDate(thisYear + 3, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month 4 is zero-based May, shown as 5. The text is day-month-year without padding, so 9
        // May three years on reads 9-5 and that year.
        assertEquals("9-5-" + (thisYear + 3), text(licence.getWindow().getDecorView(), R.id.licensedate));
    }
}
