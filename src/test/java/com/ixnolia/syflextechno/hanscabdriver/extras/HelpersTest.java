/*
 * Checks three helpers directly on the Robolectric runner: the counting timer against the main
 * looper's simulated clock, the spherical LatLng interpolator on the equator and across the pole,
 * and the network and API level checks.
 */
package com.ixnolia.syflextechno.hanscabdriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timerCountsUpEveryTenthOfASecondUntilStopped() {
        final List<Long> ticks = new ArrayList<>();
        // The timer is given a main-looper handler, so idling that looper drives its ticks; only
        // updateUI is recorded.
        MyTimer timer = new MyTimer(new Handler(Looper.getMainLooper())) {
            @Override
            public void onTimerFinished() {
            }

            @Override
            public void onTimerStop() {
            }

            @Override
            public void updateUI(long timeRemaining) {
                ticks.add(timeRemaining);
            }
        };
        timer.start();
        // 350 ms gives ticks at 100, 200 and 300 ms: three values, the last one 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(3, ticks.size());
        assertEquals(300L, (long) ticks.get(2));
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After stop, half a second of idling adds nothing.
        assertEquals(3, ticks.size());

        // Started again at once, or twice, it still ticks once a tenth; after a reset it counts from zero.
        timer.stop();
        timer.start();
        timer.start();
        // Stop keeps the 300 ms already counted, so 250 ms adds just two ticks, 400 and 500,
        // despite the double start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(5, ticks.size());
        assertEquals(500L, (long) ticks.get(4));
        timer.reset();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // After the reset the first tick reads 100 again.
        assertEquals(100L, (long) ticks.get(5));

        // 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s; 59,999 ms shows as 59 s, so partial
        // seconds are dropped.
        assertEquals("01:02:05", MyTimer.convertToString(3725000));
        assertEquals("00:00:59", MyTimer.convertToString(59999));
    }

    @Test
    public void sphericalInterpolationFollowsTheGreatCircle() {
        LatLngInterpolator spherical = new LatLngInterpolator.Spherical();
        LatLng a = new LatLng(0, 0);
        LatLng b = new LatLng(0, 90);
        // Halfway along the equator from longitude 0 to 90 lands on 45.
        LatLng middle = spherical.interpolate(0.5f, a, b);
        assertEquals(0, middle.latitude, 1e-9);
        assertEquals(45, middle.longitude, 1e-9);
        assertEquals(90, spherical.interpolate(1f, a, b).longitude, 1e-9);
        // Across the pole the path goes over it, not along the parallel.
        LatLng over = spherical.interpolate(0.5f, new LatLng(80, 0), new LatLng(80, 180));
        assertEquals(90, over.latitude, 1e-6);
        // The same point twice has no arc to follow.
        assertSame(a, spherical.interpolate(0.5f, a, new LatLng(0, 0)));
    }

    @Test
    public void connectionAndApiLevelChecks() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionDetector detector = new ConnectionDetector(context);
        // The runner's connectivity shadow starts with an active network, and clearing it makes
        // the check false.
        assertTrue(detector.isConnectingToInternet());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(detector.isConnectingToInternet());
        // hasM holds on the SDK level the runner uses.
        assertTrue(AppUtils.hasM());
    }
}
