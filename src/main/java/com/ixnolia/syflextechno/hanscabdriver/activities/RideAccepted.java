/*
 * Shows the accepted ride's customer and pickup address from RideSession, and lets the driver
 * start the ride only after typing a code that matches the stored ride OTP. On a match it marks
 * the session "started", opens the screen that startedScreen returns and finishes itself. The
 * rental and outstation subclasses override startedScreen to send the ride to their own screens.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

/**
 * The accepted ride: the driver meets the customer and types the code the customer was given.
 */
public class RideAccepted extends AppCompatActivity {

    RideSession session;
    EditText otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_accepted);
        getSupportActionBar().hide();

        session = new RideSession(this);
        ((TextView) findViewById(R.id.customername)).setText(session.getCustomerName());
        ((TextView) findViewById(R.id.customerphone)).setText(session.getCustomerPhone());
        ((TextView) findViewById(R.id.pickaddress)).setText(session.getPickAddress());
        otp = findViewById(R.id.otp);

        Button startride = findViewById(R.id.startride);
        startride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = otp.getText().toString();
                // The code is compared exactly, with no trimming, so a stray space makes it count
                // as wrong.
                if (code.length() == 0) {
                    otp.setError("Enter OTP");
                } else if (!code.equals(session.getRideOTP())) {
                    otp.setError("Wrong OTP");
                } else {
                    // The state is stored before leaving, so the session already reads as started
                    // when the next screen opens.
                    session.setRideSession("started");
                    Intent intent = new Intent(getApplicationContext(), startedScreen());
                    // A ride without a drop point reads its booking from this extra.
                    intent.putExtra("ridid", session.getRideId());
                    startActivity(intent);
                    // Finishing this screen keeps the driver from coming back to it with the back
                    // button once the ride has started.
                    finish();
                }
            }
        });
    }

    // The screen that tracks this kind of ride once it has started.
    protected Class<?> startedScreen() {
        return RideStarted.class;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button never leaves this screen; only starting the ride
        // does.
        Toast.makeText(getApplicationContext(), "Start ride to go back", Toast.LENGTH_SHORT).show();
    }
}
