package com.ixnolia.syflextechno.hanscabdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import com.google.firebase.FirebaseApp;
import com.ixnolia.syflextechno.hanscabdriver.activities.DashBoard;
import com.ixnolia.syflextechno.hanscabdriver.activities.LoginActivity;
import com.ixnolia.syflextechno.hanscabdriver.activities.SplashScreen;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.RideBackend;

/** Starts the backend stand-in for each test and does the host's part: Firebase, Picasso, permissions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected RideBackend backend;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        backend = RideBackend.start("stubs/backend-data.json");
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The device plays any sound the app asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Every call of the backend came through its TLS tunnel, none through the plain HTTP proxy,
        // and no password stood in a URL.
        for (String line : backend.accessLog()) {
            assertFalse(line, line.contains("webservice.php") && line.contains(" http://"));
            assertFalse(line, line.contains("password"));
        }
    }

    /** Runs the main looper until the condition holds, as answers arrive from the backend. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app on its launcher screen and lets the splash time pass. */
    protected SplashScreen launch(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** The next screen the app started, or null. */
    protected Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start the given screen, and opens it. */
    protected <T extends Activity> T awaitScreen(Class<T> screen) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = nextScreen()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Signs in through the login screen and opens the dashboard it leads to. */
    protected DashBoard signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.UserName, user);
        type(login, R.id.password, password);
        click(login, R.id.login_button);
        return awaitScreen(DashBoard.class);
    }
}
