/*
 * Shows the stored bill of a finished ride as one block of text. On Done, it clears the ride
 * session and returns to the dashboard. The bill is built by billText, which the subclasses
 * inherit unchanged, so all three kinds of finished ride share this layout.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

/**
 * The bill of the completed ride, as the ride screen stored it in RideSession; an outstation ride's
 * bill adds its driver allowance, here too when a restart opens this screen for it.
 */
public class RideFinished extends AppCompatActivity {

    RideSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_finished);
        getSupportActionBar().hide();

        session = new RideSession(this);
        TextView bill = findViewById(R.id.bill);
        bill.setText(billText());

        Button done = findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ride data is cleared only after the driver has seen the bill and pressed
                // Done.
                session.ClearData();
                startActivity(new Intent(getApplicationContext(), DashBoard.class));
                finish();
            }
        });
    }

    protected String billText() {
        // The allowance line is left out when the stored value equals "default" in any letter
        // case; a stored "150" adds the line "Driver allowance : Rs 150" at the end.
        String allowance = session.getDriverAllowance().equalsIgnoreCase("default") ? ""
                : "\nDriver allowance : Rs " + session.getDriverAllowance();
        // Every value is printed as stored, with its unit added, so a stored grand total of
        // "120.5" shows as "Grand total : Rs 120.5" without rounding.
        return "Booking : " + session.getRideId()
                + "\nDistance : " + session.getBillDistance() + " Km"
                + "\nTime : " + session.getBillTime() + " min"
                + "\nBase fare : Rs " + session.getBillBasefare()
                + "\nPer Km : Rs " + session.getBillPerKm()
                + "\nPer minute : Rs " + session.getBillPermin()
                + "\nTravel cost : Rs " + session.getBillCost()
                + "\nGST : Rs " + session.getBillGST()
                + "\nGrand total : Rs " + session.getBillGrandTotal()
                + "\nPaid by wallet : Rs " + session.getBillWalletPay()
                + "\nCollect in cash : Rs " + session.getBillCashPay()
                + "\nCommission : Rs " + session.getBillAdminComission()
                + "\nTDS : Rs " + session.getBillTDS()
                + "\nYour earning : Rs " + session.getBillDriverAmount()
                + allowance;
    }
}
