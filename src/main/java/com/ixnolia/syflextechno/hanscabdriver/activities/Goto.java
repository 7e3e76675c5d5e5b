/*
 * Sends a destination the driver types to turn-by-turn navigation in Google Maps, after checking
 * that the field is not blank.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolia.syflextechno.hanscabdriver.R;

/**
 * Hands a destination the driver types to the navigation app.
 */
public class Goto extends AppCompatActivity {

    EditText destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto);
        getSupportActionBar().hide();

        destination = findViewById(R.id.destination);
        Button go = findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input that is only spaces count as empty, although the untrimmed
                // text is what gets sent.
                if (destination.getText().toString().trim().length() == 0) {
                    destination.setError("Enter destination");
                } else {
                    // Uri.encode escapes the text so that spaces or an & in an address stay inside
                    // the q value; mode=d asks for driving directions.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(destination.getText().toString()) + "&mode=d");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Limits the intent to the Google Maps app; if that app is not installed,
                    // startActivity throws ActivityNotFoundException.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            }
        });
    }
}
