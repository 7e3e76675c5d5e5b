/*
 * Checks the login screen. A correct sign-in stores the driver's profile fields in SessionManager,
 * and missing or wrong credentials are stopped either on the form or by the server.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixnolia.syflextechno.hanscabdriver.AppTestCase;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signInStoresTheDriverAndOpensTheDashboard() {
        // signIn returns only once the dashboard starts, so the session fields have already been
        // written from the login answer.
        signIn("ravi", "ravi123");
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLogin());
        assertEquals("7", session.getUserID());
        assertEquals("21", session.getUserRechargeMode());
        assertEquals("2", session.getOtp());
        assertEquals("1,3", session.getRidingCategory());
        assertEquals("Ravi Kumar", session.getDisplayName());
        assertEquals("12 MG Road, Bhubaneswar", session.getShippingcountry());
    }

    @Test
    public void missingOrWrongCredentialsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.UserName);
        EditText password = login.findViewById(R.id.password);

        // Checks run in order: an empty user name is flagged first, and only after that an empty
        // password.
        click(login, R.id.login_button);
        assertEquals("Enter Username", user.getError().toString());

        user.setText("ravi");
        click(login, R.id.login_button);
        assertEquals("Enter Password", password.getError().toString());

        password.setText("wrong");
        // A wrong password reaches the server, whose refusal shows as a toast; no screen starts
        // and the session stays logged out.
        click(login, R.id.login_button);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
        assertTrue(!new SessionManager(app).isLogin());
    }
}
