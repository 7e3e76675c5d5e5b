/*
 * Presents an incoming ride request to the driver on a map screen and lets the driver accept or
 * reject it within a timed window. onCreate reads the pickup point, addresses and ride type from
 * RideSession, starts a looping sound and a red blinking background, and arms a 20-second timeout
 * that resets the request and returns to DashBoard. Accepting sends a GET to the booking service
 * and, on success, stores the confirm code and routes by ride type to one of three accepted
 * screens. Rejecting or timing out writes "default" into the ride fields and sets the status to
 * "norides". The sound (ring) and the blink animator (anim) are shared by these paths, and anim is
 * created in onCreate before any path can stop it.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class RideRequest extends FragmentActivity implements OnMapReadyCallback {

    public static Handler handler = new Handler();
    /**
     * Delay in milliseconds before an unanswered request is dropped by closeWindow.
     */
    private static int REQUEST_TIME_OUT = 20000;
    private static int SPLASH_TIME_OUT1 = 1500;
    private GoogleMap mMap;
    /**
     * Stays null until acceptRide runs, and the timeout runnable treats a non-null value as "the
     * driver has answered".
     */
    ProgressDialog pDialog;
    Button acceptbtn, rejectbtn;

    Marker startMarker, endMarker;
    TextView reqpick, reqdrop, estprice, ridetyp, rentout_extra,dist;

    /**
     * Only pklt and pkln are filled; they come from the session strings and place the pickup
     * marker.
     */
    Double drlt, drln, pklt, pkln;
    RideSession ridesession;
    SessionManager session;
    String distance,duration,distande;
    ObjectAnimator anim;
    Window window;
    View blinkview;
    String vehicleid;
    /**
     * Stays null if Notify fails, so every lifecycle method checks it before stopping or releasing
     * it.
     */
    MediaPlayer ring;

    ArrayList<String> arrayDuration = new ArrayList<String>();
    ArrayList<String> arraydistnace = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_request);

        session = new SessionManager(this);
        ridesession = new RideSession(this);


        // Any exception in this block is only logged and the remaining setup is skipped, so a
        // failure here leaves later buttons unwired and the map unrequested.
        try {
            Log.d("ridid", ridesession.getRideId());
            blinkview = findViewById(R.id.blinkview);
            reqpick = findViewById(R.id.pickPoint);
            reqdrop = findViewById(R.id.dropPoint);
            estprice = findViewById(R.id.price);
            ridetyp = findViewById(R.id.ridetyp);
            rentout_extra = findViewById(R.id.rentout_extra);

            //Show the pickup and drop details, the distance and the ride type of the request
            reqpick.setText(ridesession.getPickAddress());
            reqdrop.setText(ridesession.getDropAddress());
            // Double.valueOf throws NumberFormatException for a non-numeric value such as
            // "default", which jumps straight to the catch below.
            pklt = Double.valueOf(ridesession.getPkLt());
            pkln = Double.valueOf(ridesession.getPkLn());
            distande = ridesession.getTravelDistance();
            rentout_extra.setText(ridesession.getRideType());


            Log.d("sdehfysgvalue", ridesession.getTravelDistance());
            // Starts the sound and blink before the timeout is armed and the buttons are wired, so
            // anim exists before any path calls manageBlinkEffectstop.
            manageBlinkEffectstart();
            closeWindow();
            acceptbtn = findViewById(R.id.rideaccept);
            acceptbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the ring before the network call so the sound does not keep playing
                    // while the accept is in flight.
                    if (ring != null) ring.stop();
                    acceptRide();
                }
            });

            rejectbtn = findViewById(R.id.ridereject);
            rejectbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ring != null) ring.stop();
                    // Clears every ride field to "default", then also calls ClearData and resets
                    // the ride session before returning to DashBoard.
                    ridesession.setRideId("default");
                    ridesession.setCustomerName("default");
                    ridesession.setCustomerPhone("default");
                    ridesession.setTravelDistance("default");
                    ridesession.setPkLt("default");
                    ridesession.setPkLn("default");
                    ridesession.setDrLt("default");
                    ridesession.setDrLn("default");
                    ridesession.setPickAddress("default");
                    ridesession.setDropAddress("default");
                    ridesession.setRideRequestStatus("norides");
                    ridesession.ClearData();
                    manageBlinkEffectstop();
                    Toast.makeText(RideRequest.this, "Ride passed on", Toast.LENGTH_SHORT).show();
                    ridesession.setRideSession("default");
                    Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                    startActivity(intent);
                    finish();
                }
            });
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map loads asynchronously and onMapReady draws the pickup marker once it is
            // ready.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            Log.d("qasdc", String.valueOf(e));
        }

    }

    public void closeWindow() {
        // The Handler is created on the UI thread during onCreate, so the runnable runs there
        // after REQUEST_TIME_OUT milliseconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Once the driver has answered, the request is no longer timed.
                if (isFinishing() || pDialog != null) {
                    return;
                }
                // Resets the same fields as reject, but this path neither calls ClearData nor
                // resets the ride session value.
                ridesession.setRideId("default");
                ridesession.setCustomerName("default");
                ridesession.setCustomerPhone("default");
                ridesession.setTravelDistance("default");
                ridesession.setPkLt("default");
                ridesession.setPkLn("default");
                ridesession.setDrLt("default");
                ridesession.setDrLn("default");
                ridesession.setPickAddress("default");
                ridesession.setDropAddress("default");
                ridesession.setRideRequestStatus("norides");
                manageBlinkEffectstop();

                Toast.makeText(RideRequest.this, "Time out", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                startActivity(intent);
                finish();
            }
        }, REQUEST_TIME_OUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A stopped MediaPlayer is not restarted here or in onResume, so the ring does not return
        // when the screen comes back.
        if (ring != null) ring.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ring != null) ring.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only on destroy; onPause and onStop just stop it.
        if (ring != null) ring.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        window = getWindow();

        // These flags let the request appear over the lock screen, wake the display and keep it on
        // while the driver decides.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Only a status of "oneriderequest" draws the marker and moves the camera; any other
        // status leaves the map blank.
        if (ridesession.getRideRequestStatus().equalsIgnoreCase("oneriderequest")) {
            mMap.setTrafficEnabled(true);
            startMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(pklt, pkln))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

            LatLng latLng = new LatLng(pklt, pkln);
            // Each new camera animation interrupts the previous one, so the camera ends centred on
            // the pickup point at zoom 17.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to the pickup point
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    public void acceptRide() {
        Log.d("Mira", "Signin");
        // JSONObject.quote escapes each value and wraps it in quotes, so driver 42 and booking B7
        // give {"driver_id":"42", "booking_id":"B7"}, which Uri.encode then percent-encodes for
        // the query string.
        String data = "{\"driver_id\":" + JSONObject.quote(String.valueOf(session.getUserID())) + ", \"booking_id\":" + JSONObject.quote(ridesession.getRideId()) + "}";
        String url = "https://taxi-service.example/service-web/webservice.php?method=acceptBookingRequest&data=" + Uri.encode(data);
        Log.d("Mira", url);

        // Uri.encode already turns spaces in the data into %20, so this only changes spaces in the
        // rest of the url.
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }

        // Assigning pDialog also stops the timeout runnable from acting, and it stays set even if
        // the accept fails.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Accepting Ride.");
        pDialog.setMessage("Please wait...");
        pDialog.show();
        JsonObjectRequest jsonBookingRqst = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Mira", response.toString());
                String responsedata = response.toString();
                Log.d("Mira", responsedata);
                // The dialog is dismissed before parsing, and the catch dismisses it again when
                // parsing throws.
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responsedata);
                    // "success" is read as a string and compared case-insensitively, so both a
                    // JSON true and the text "True" count as success.
                    String Status = jsonObject.getString("success");
                    if (Status.equalsIgnoreCase("true")) {
                        String msg = jsonObject.getString("success_msg");
                        String otp = jsonObject.getString("confirm_code");
                        ridesession.setRideOTP(otp);
                        ridesession.setRideRequestStatus("rideaccepted");
                        manageBlinkEffectstop();
                        // Checks run in order with contains, so a type holding "Rental" routes to
                        // the rental screen even if it also holds "City Ride", and anything else
                        // goes to the outstation screen; only the City Ride branch marks the ride
                        // session "accepted".
                        if (ridesession.getRideType().contains("Rental")) {
                            Log.d("tfcs", "1");
                            Intent intent = new Intent(getApplicationContext(), RideAcceptedRental.class);
                            intent.putExtra("otp", otp);
                            startActivity(intent);
                            finish();
                        } else if (ridesession.getRideType().contains("City Ride")) {
                            Log.d("tfcs", "2");
                            ridesession.setRideSession("accepted");
                            Intent intent = new Intent(getApplicationContext(), RideAccepted.class);
                            intent.putExtra("otp", otp);
                            startActivity(intent);
                            finish();
                        } else {
                            Log.d("tfcs", "3");
                            Intent intent = new Intent(getApplicationContext(), RideAcceptedOutstation.class);
                            intent.putExtra("otp", otp);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        // On a refusal the activity stays open with the dialog gone, so the driver
                        // can try again or reject.
                        String errmsg = jsonObject.getString("err_msg");
                        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    Log.d("TobinProfile", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tobin", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Only timeouts and lost connections get a toast; other errors are only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 50-second initial timeout, one retry and backoff multiplier 1, so the retry waits 50000
        // + 50000 × 1 = 100000 ms.
        jsonBookingRqst.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // The url doubles as the request tag in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonBookingRqst, url);
    }

    @SuppressLint("WrongConstant")
    private void manageBlinkEffectstart() {
        Notify();
        // ArgbEvaluator makes the animator blend colour channels instead of the raw int values, so
        // the fade passes through real shades of red.
        anim = ObjectAnimator.ofInt(blinkview, "backgroundColor", Color.TRANSPARENT, Color.RED, Color.TRANSPARENT);
        anim.setDuration(1500);
        anim.setEvaluator(new ArgbEvaluator());
        // The Animation constants have the same values as the ValueAnimator ones, which is why the
        // WrongConstant warning is suppressed.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.start();
    }

    private void manageBlinkEffectstop() {
        // end() stops the repeating blink; anim must already exist or this throws.
        anim.end();
    }

    public void Notify() {
        try {
            // Exceptions are only printed, so a failed create leaves ring null and the request is
            // shown silently.
            ring = MediaPlayer.create(RideRequest.this, R.raw.mystery);
            ring.setLooping(true);
            ring.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is disabled so the screen closes only through accept, reject or the timeout.
        Toast.makeText(this, "Cannot go back", Toast.LENGTH_SHORT).show();
    }
}
