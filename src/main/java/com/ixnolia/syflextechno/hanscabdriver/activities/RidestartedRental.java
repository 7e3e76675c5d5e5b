/*
 * Runs the screen for a rental ride in progress: it keeps the display on, schedules a persisted
 * location job to track the trip, follows the driver's position on a Google map, and on completion
 * sends the ride to a web service that returns the fare. Play services availability is checked
 * first, then a location client is built whose settings check and connection callbacks feed
 * positions into changeMap, which moves the camera once onMapReady has supplied the map. Ride
 * state lives in RideSession and SessionManager preferences, and the ride progress flag decides
 * whether tracking starts fresh. The complete button samples the recorded waypoints, stops
 * tracking and calls completeRide, whose success response stores the bill and opens
 * RideFinishedRental.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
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
import com.ixnolia.syflextechno.hanscabdriver.extras.Constants;
import com.ixnolia.syflextechno.hanscabdriver.extras.ILocationConstants;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.fcm.WaypointService;
import com.ixnolia.syflextechno.hanscabdriver.services.LocationJobService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map, client connection, click, marker drag and fused location callbacks; the
 * click, marker drag and connection failure callbacks have empty bodies.
 */
public class RidestartedRental extends FragmentActivity implements OnMapReadyCallback ,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, GoogleMap.OnMarkerDragListener,
        LocationListener {

    /**
     * Public action strings; startBackgroundService adds both to an IntentFilter while registered
     * is false.
     */
    public static final String JOB_STATE_CHANGED = "jobStateChanged";
    public static final String LOCATION_ACQUIRED = "locAcquired";
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult, where
     * RESULT_OK reruns getLocation.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    /**
     * Request code for the Play services error dialog; onActivityResult has no case for it, so
     * that dialog's result is ignored.
     */
    private static final int PLAY_SERVICES_REQUEST = 1000;
    private GoogleMap mMap;
    TextView pickaddress;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    Button acceptbtn;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    private GoogleApiClient mGoogleApiClient;
    Marker mCurrLocationMarker;
    SessionManager loginsession;
    RideSession session;
    ImageView nav;
    double latitude, longitude;
    LatLng start, end;
    Marker startMarker, endMarker;
    Geocoder geocoder;
    Marker drivermarker;
    Double driverlat, driverlong;
    TextView times;
    List<Address> addresses;
    /**
     * Static, so it is created once when the class is initialised and shared by every instance of
     * this screen.
     */
    public static Handler handler = new Handler();

    ArrayList<String> arrayDuration = new ArrayList<>();
    ArrayList<String> arraydistnace = new ArrayList<>();
    /**
     * wpa holds the sampled waypoint string built by the complete button; completeRide sends it
     * only when the session's waypoints flag is not "default".
     */
    String drop, distance, duration, ridid, waypoints, wpa = "";
    /**
     * pklt and pkln are first set from the stored pickup in onCreate and then replaced in
     * onMapReady by the stored present position.
     */
    Double drlt, drln, pklt, pkln, drvlt, drvln, picklt, pickln, pickLat, pickLong, dropLat, dropLong, droplt, dropln;
    ProgressDialog pDialog;
    boolean registered = false;
    boolean isServiceStarted = false;
    /**
     * Static last known fix, written by onConnected and changeMap and readable without an
     * instance; null until the first fix arrives.
     */
    public static Location currentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ridestarted_rental);
        // The flag holds only while this window is shown, so the screen stays lit for the whole
        // ride view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without Play services no client is built, so no fixes reach changeMap and
        // mGoogleApiClient stays null, which onDestroy checks before disconnecting.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        pDialog = new ProgressDialog(this);
        session = new RideSession(this);
        loginsession = new SessionManager(this);
        // If the stored progress is already "1", the trip counter and the job are left alone, so
        // re-creating this screen mid-ride does not restart distance tracking.
        if (!session.getRideProgress().equals("1")) {
            session.setRideProgress("1");
            // Zeroes the static trip distance before the job is scheduled to accumulate it.
            LocationJobService.tripdistance = 0.0f;
            startBackgroundService();
        }
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ridestartedmap);
        mapFrag.getMapAsync(this);
        // An empty drop latitude marks a rental with no destination; drop must not be null,
        // because equalsIgnoreCase is called on it.
        drop = session.getDrLt();
        Log.d("droplt", drop);
        nav = findViewById(R.id.direction);
        if (drop.equalsIgnoreCase("")) {
            // parseDouble throws NumberFormatException on an empty or non-numeric stored value, so
            // pickup coordinates must already be saved before this screen opens.
            pklt = Double.parseDouble(session.getPkLt());
            pkln = Double.parseDouble(session.getPkLn());
            drlt = 0.0;
            drln = 0.0;

            // With no drop point, the ride id comes from the launching intent rather than the
            // session, and the navigation button is hidden because there is nowhere to navigate
            // to.
            ridid = getIntent().getStringExtra("ridid");
            nav.setVisibility(View.GONE);
        } else {
            pklt = Double.parseDouble(session.getPkLt());
            pkln = Double.parseDouble(session.getPkLn());
            drlt = Double.parseDouble(session.getDrLt());
            drln = Double.parseDouble(session.getDrLn());
            ridid = session.getRideId();
        }
        times = findViewById(R.id.time);

        String rentalType = session.getRideType();
        // Every "Rental - " prefix is removed, e.g. a stored type "Rental - 4hr 40km" shows as
        // "Package Details : 4hr 40km".
        rentalType = rentalType.replace("Rental - ","");
        times.setText("Package Details : " + rentalType);
        pickaddress = findViewById(R.id.pickaddress);
        // ICU DateFormat exists only from API 24; older devices fall back to Date.toString in the
        // default format.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String date = DateFormat.getDateTimeInstance().format(new Date());
            pickaddress.setText(date);
        } else {
            Date date = Calendar.getInstance().getTime();
            pickaddress.setText(date + "");
        }
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drlt and drln are read at click time; mode=d asks for driving directions to the
                // drop point.
                Uri navigationIntentUri = Uri.parse("google.navigation:q=" + drlt + "," + drln + "&mode=d");//creating intent with latlng
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                // Setting the package makes the intent resolve only to the Maps app instead of any
                // handler of the URI.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
        });
        Button completeRide = findViewById(R.id.completeride);
        completeRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("okjnberfg_A",String.valueOf(Constants.arrayWaypoints));
                pDialog.setTitle("Calculating Fare");
                pDialog.setMessage("Please wait...");
                // The dialog shown here is dismissed in completeRide's response or error callback.
                pDialog.show();
                int wpSize = Constants.arrayWaypoints.size();
                Log.d("okjnberfg_B",String.valueOf(wpSize));
                // Step size grows with the count so roughly nine points survive; e.g. 20 waypoints
                // give div = 20/9+1 = 3, keeping indices 3, 6, 9, 12, 15 and 18.
                int div = wpSize / 9 + 1;
                Log.d("okjnberfg_C",String.valueOf(div));
                // Keep only every div-th recorded waypoint
                wpa = "";
                int newdiv = div;
                // Index 0 is never taken since the first match is i == div, which is at least 1;
                // with no waypoints the loop does nothing and wpa stays empty.
                for (int i = 0; i < Constants.arrayWaypoints.size(); i++) {
                    if(i==newdiv){
                        newdiv = newdiv+div;
                        // Strings are appended with no separator added here, so the sent format is
                        // exactly what getWaypointcoordinates returns, joined end to end.
                        wpa = wpa+Constants.arrayWaypoints.get(i).getWaypointcoordinates();
                    }

                }
                Log.d("okjnberfg_D",String.valueOf(wpa));

                // Progress is cleared before the request is sent, so a later onCreate restarts
                // tracking from zero whether or not completion succeeds.
                session.setRideProgress("0");
                stopBackgroundService();
                completeRide();
            }
        });

    }

    /**
     * Sends the stop request only when the "track" preferences record isServiceStarted as true; a
     * missing key counts as false and nothing is sent.
     */
    private void stopBackgroundService() {
        SharedPreferences pref = getSharedPreferences("track", MODE_PRIVATE);
        boolean serviceStarted = pref.getBoolean("isServiceStarted", false);
        if (serviceStarted) {
            Log.d("registered", " on stop service");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Local broadcast for whatever receiver listens to actionStopJob; below Lollipop
                // nothing is sent, matching the JobScheduler minimum.
                Intent intentService = new Intent("actionStopJob");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentService);
            }

        }
    }

    /**
     * Resets the job's distance counter and schedules LocationJobService through JobScheduler with
     * any network connection required.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startBackgroundService() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(JOB_STATE_CHANGED);
            filter.addAction(LOCATION_ACQUIRED);
        }

        // Clears the static counter before the job runs so it starts from zero.
        LocationJobService.di = 0.0f;

        // Fixed job id 111: scheduling again with the same id replaces the pending job rather than
        // adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(111, new ComponentName(this, LocationJobService.class));
        // Persisted jobs survive a reboot, which the platform allows only when the app holds
        // RECEIVE_BOOT_COMPLETED.
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobInfo info = builder.build();
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(info);

    }

    @Override
    public void onBackPressed() {
        // Back navigation never leaves this screen; the success path of completeRide calls finish
        // instead.
        Toast.makeText(getApplicationContext(), "End ride to go back", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Double.valueOf throws on an empty or non-numeric stored present position, so it must be
        // saved before the map is ready.
        pklt = Double.valueOf(session.getPresentLati());
        pkln = Double.valueOf(session.getPresentLongi());
        googleMap.setTrafficEnabled(true);
        // The start marker sits at the stored present position, not at the pickup read in
        // onCreate.
        startMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(pklt, pkln)).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark)));
    }


    /**
     * Returns true only on SUCCESS; otherwise shows the resolution dialog when the error is
     * user-resolvable, or a toast, and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Connects the client asynchronously and checks location settings against a high-accuracy
     * request; the settings outcome decides whether a fix is read now, a system dialog is shown,
     * or nothing happens.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = new LocationRequest();
        // This one-second interval is used only for the settings check; onConnected requests
        // updates with its own intervals.
        locationRequest.setInterval(1 * 1000);
        locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {

                final Status status = result.getStatus();

                switch (status.getStatusCode()) {

                    // When the settings already satisfy the request, the last fix is read straight
                    // away.
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(RidestartedRental.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            //PendingIntent unable to execute request.
                        }
                        break;

                    // No dialog is possible here, so the screen carries on without a settings fix.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //Location settings are not satisfied. However, we have no way
                        //to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // fromIntent is only reached with a non-null intent, since a resolution can come back
        // without data.
        final LocationSettingsStates states = intent == null ? null : LocationSettingsStates.fromIntent(intent);

        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {

                    case RESULT_OK:

                        // The user accepted the settings change, so the last fix can be read now.
                        getLocation();
                        break;

                    case RESULT_CANCELED:

                        break;
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without fine location, neither the first fix nor the update request is made, so the map
        // never follows the driver.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Ranjeet", "Ranjeet Enter inside if part");
            return;
        }
        // A cached fix, if present, moves the map at once instead of waiting for the first update.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            currentLocation = mCurrentLocation;
            Log.d("Ranjeet", "Ranjeet Enter bundle insde");
            changeMap(currentLocation);
        } else {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {


            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(ILocationConstants.UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Each update is delivered to onLocationChanged, which passes it to changeMap.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting makes onConnected run again, which requests location updates anew.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        changeMap(location);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when checkPlayServices failed in onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * Stores the fix in currentLocation and the driver fields, reverse-geocodes it, and, when
     * permission is held and the map exists, enables the my-location layer and animates the camera
     * to it.
     */
    private void changeMap(Location location) {

        currentLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        driverlat = location.getLatitude();
        driverlong = location.getLongitude();

        // getFromLocation blocks the calling thread and needs a network backend; an IOException is
        // only logged and the map update still runs.
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {

                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns unless fine or coarse location is held, since setMyLocationEnabled below throws
        // SecurityException without either.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            return;

        }

        if (drivermarker != null) {
            drivermarker.remove();
        }
        Log.d("Driver", "Driver");
        // Until onMapReady there is no map to move.
        if (mMap == null) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // The second animation to zoom 17 interrupts this zoom 15 one, so the camera ends at zoom
        // 17 centred on the fix.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(17)
                .build();


        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void getLocation() {
        try {
            // getLastLocation throws SecurityException without permission; it is caught and
            // mLastLocation keeps its previous value.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends the completed ride as a JSON text in a GET query and, on a "true" success, stores each
     * returned bill in the session and opens RideFinishedRental; otherwise it shows the server
     * message or a connection toast.
     */
    public void completeRide(){

        String drop_location_lat;
        String drop_location_long;

        // The drop coordinates are the latest present position stored in the session, not the
        // marker on the map.
        drop_location_lat = session.getPresentLati();
        drop_location_long = session.getPresentLongi();

        Log.d("Sonu", "Signin");

        // A "default" flag sends an empty waypoint list; any other value sends the string sampled
        // by the complete button.
        if(session.getWayPoints().equalsIgnoreCase("default")){
            waypoints = "";
        } else {
            waypoints = wpa;
        }

        // The payload is assembled as text and percent-encoded by Uri.encode so it can travel in
        // the data query parameter.
        String data = "{\"driver_id\":\"" + loginsession.getUserID() + "\", \"booking_id\":\""
                + ridid + "\", \"drop_location_lat\":\""
                + drop_location_lat + "\", \"drop_location_long\":\""
                + drop_location_long + "\", \"pick_location\":\""
                + session.getPickAddress() + "\", \"drop_location\":\""
                + session.getDropAddress() + "\", \"waypoints\":\""
                + waypoints + "\", \"distance\":\""
                + session.getWayPointDistance() + "\"}";
        String url = "https://cabservice.example/service-web/webservice.php?method=journeySetasComplete&data=" + Uri.encode(data);
        Log.d("RentalCompleteUrl", url);

        url = url.contains(" ") ? url.replace(" ", "%20") : url;
        Log.d("fbgfcn", url);
        // GET with no body; Volley delivers both callbacks on the main thread, so toasts and
        // startActivity run there.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {

            @Override

            public void onResponse(JSONObject response) {

                Log.d("RentalCompleteUrl", response.toString());

                String responses = response.toString();

                Log.d("RentalCompleteUrl", responses);

                // Dismissed before parsing so the dialog closes on every response, including
                // failed ones.
                pDialog.dismiss();

                try {

                    JSONObject jsonObj = new JSONObject(responses);

                    // getString throws JSONException when the key is absent, which lands in the
                    // catch below.
                    String success = jsonObj.getString("success");

                    if (success.equalsIgnoreCase("true")) {

                        // The array key includes the leading dollar sign literally.
                        JSONArray bookingList = jsonObj.getJSONArray("$bookingDetailList");

                        // Every entry is handled the same way: bill values to the session, then
                        // the finished screen.
                        for(int j=0;j<bookingList.length();j++){

                            JSONObject c = bookingList.getJSONObject(j);

                            String booking_id = c.getString("booking_id");
                            String from_location_lat = c.getString("from_location_lat");
                            String from_location_long = c.getString("from_location_long");
                            String to_location_lat = c.getString("to_location_lat");
                            String to_location_long = c.getString("to_location_long");
                            String total_distance = c.getString("total_distance");
                            String total_journey_time = c.getString("total_journey_time");
                            String base_fare = c.getString("base_fare");
                            String per_minute_rate = c.getString("per_minute_rate");
                            String per_km_rate = c.getString("per_km_rate");
                            String total_travel_cost = c.getString("total_travel_cost");
                            String paymentby_wallet = c.getString("paymentby_wallet");
                            String paymentby_cash = c.getString("paymentby_cash");
                            String gst_amount = c.getString("gst_amount");
                            String grand_total = c.getString("grand_total");
                            String driver_received_amount = c.getString("driver_received_amount");
                            String admin_commission_amt = c.getString("admin_commission_amt");
                            // All fields are read before any session write, so an entry missing a
                            // field writes nothing and jumps to the catch.
                            String tds_amount = c.getString("tds_amount");

                            session.setBillPickLat(from_location_lat);
                            session.setBillPickLon(from_location_long);
                            session.setBillDropLat(to_location_lat);
                            session.setBillDropLon(to_location_long);
                            session.setRideId(booking_id);
                            session.setBillGST(gst_amount);
                            session.setBillTDS(tds_amount);
                            session.setBillGrandTotal(grand_total);
                            session.setBillDriverAmount(driver_received_amount);
                            session.setBillAdminComission(admin_commission_amt);

                            session.setBillDistance(total_distance);
                            session.setBillTime(total_journey_time);
                            session.setBillCost(total_travel_cost);
                            session.setBillBasefare(base_fare);
                            session.setBillPermin(per_minute_rate);
                            session.setBillPerKm(per_km_rate);
                            session.setBillWalletPay(paymentby_wallet);
                            session.setBillCashPay(paymentby_cash);

                            session.setRideSession("finished");
                            session.setRideSession("finished");
                            Log.d("checking", total_travel_cost);
                            // Stops the waypoint service and resets the flag to "default", so the
                            // next ride sends empty waypoints until the flag is changed.
                            Intent service = new Intent(getApplicationContext(), WaypointService.class);
                            stopService(service);
                            session.setWayPoints("default");
                            // The extras repeat the bill values just stored in the session.
                            Intent intent = new Intent(getApplicationContext(), RideFinishedRental.class);
                            intent.putExtra("picklt", from_location_lat);
                            intent.putExtra("pickln", from_location_long);
                            intent.putExtra("droplt", to_location_lat);
                            intent.putExtra("dropln", to_location_long);
                            intent.putExtra("rid", booking_id);
                            intent.putExtra("tds", tds_amount);
                            intent.putExtra("gst", gst_amount);

                            intent.putExtra("grand_total", grand_total);
                            intent.putExtra("driver_received_amount", driver_received_amount);
                            intent.putExtra("admin_commission_amt", admin_commission_amt);


                            Log.d("checking", booking_id);
                            intent.putExtra("totldist", total_distance);
                            intent.putExtra("time", total_journey_time);
                            intent.putExtra("price", total_travel_cost);
                            intent.putExtra("basefr", base_fare);
                            intent.putExtra("permin", per_minute_rate);
                            intent.putExtra("perkm", per_km_rate);
                            intent.putExtra("walet", paymentby_wallet);
                            intent.putExtra("cash", paymentby_cash);
                            startActivity(intent);
                            // Finishing removes this screen, so back from the bill screen does not
                            // return to the running ride.
                            finish();
                        }

                    } else {

                        // On any success value other than "true", err_msg is shown; a missing
                        // err_msg throws into the catch.
                        String errmsg = jsonObj.getString("err_msg");
                        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Parsing errors are logged only, and the driver stays on this screen.
                    pDialog.dismiss();
                    Log.d("RanjeetProfile", e.toString());

                }


            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                Log.d("Ranjeet", "Error: " + error.getMessage());
                pDialog.dismiss();

                // Only timeouts and missing connections produce a toast; other errors are just
                // logged after the dialog closes.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

        });

        int socketTimeout = 50000;

        // 50 seconds per attempt, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        // The request goes through the app-wide queue held by AppSingleton, with the url passed as
        // the second argument.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, url);
    }
}
