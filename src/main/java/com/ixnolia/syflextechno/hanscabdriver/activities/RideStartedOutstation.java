/*
 * Shows the driver's outstation ride in progress on a map, follows the driver's own position
 * through Google Play location services, and closes the ride with a server call that returns the
 * fare. onCreate reads the pickup, drop and ride id from RideSession, schedules a background
 * location job once per ride, and requests the map. onMapReady then frames the start and drop
 * markers. Play Services delivers location fixes to changeMap, which keeps currentLocation up to
 * date and recentres the camera. The complete button samples the recorded waypoints into wpa,
 * stops the job and calls completeRide, whose response fills the session's bill fields and opens
 * RideFinishedOutstation.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideStartedOutstation extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, GoogleMap.OnMarkerDragListener, LocationListener {

    private GoogleMap mMap;
    RideSession session;
    TextView pickaddress;
    Marker drivermarker;
    /**
     * wpa holds the sampled waypoint coordinates built by the complete button and sent by
     * completeRide. ridid is the booking id sent with them.
     */
    String wpa = "", ridid, drop;
    LatLng start, end;
    Marker startMarker;
    Marker endMarker;
    Marker mCurrLocationMarker;
    SessionManager loginsession;
    /**
     * pklt/pkln and drlt/drln are the start and drop coordinates placed on the map. The navigation
     * button uses drlt/drln. With no drop point, drlt and drln stay 0.0.
     */
    Double drvlt, drvln, droplt, dropln, pklt, pkln, drln, drlt, pickLat, pickLong, dropLat, dropLong;
    Double driverlat, driverlong, picklt, pickln;
    Button acceptbtn;
    public static Handler handler = new Handler();
    GoogleMap mGoogleMap;
    /**
     * These two action names go into the IntentFilter built in startBackgroundService.
     */
    public static final String LOCATION_ACQUIRED = "locAcquired";
    public static final String JOB_STATE_CHANGED = "jobStateChanged";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    /**
     * Static, so the last fix stored by onConnected or changeMap can be read from other classes
     * without a reference to this activity.
     */
    public static Location currentLocation = null;
    /**
     * Request code for the Play Services error dialog. onActivityResult acts only on
     * REQUEST_CHECK_SETTINGS, so nothing handles this code's result.
     */
    private static final int PLAY_SERVICES_REQUEST = 1000;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    SupportMapFragment mapFrag;
    Geocoder geocoder;
    List<Address> addresses;
    double latitude, longitude;
    String distance, duration;
    ArrayList<String> arrayDuration = new ArrayList<>();
    ArrayList<String> arraydistnace = new ArrayList<>();
    ProgressDialog pDialog;
    String waypoints;
    ImageView nav;
    boolean registered = false;
    boolean isServiceStarted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_started_outstation);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this ride screen is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The location client is built only when Play Services is usable. Otherwise
        // mGoogleApiClient stays null, which onDestroy checks for, and changeMap never receives
        // fixes.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        pDialog = new ProgressDialog(RideStartedOutstation.this);
        Log.d("outstation", "RideStartedOutstation");

        session = new RideSession(RideStartedOutstation.this);
        loginsession = new SessionManager(RideStartedOutstation.this);

        // A ride progress of "1" means tracking is already running. Recreating the activity for
        // the same ride therefore neither resets tripdistance to 0.0 nor schedules the job again.
        // The complete button sets progress back to "0".
        String status = session.getRideProgress();
        if (!status.equals("1")) {
            session.setRideProgress("1");
            LocationJobService.tripdistance = 0.0f;
            startBackgroundService();
        }

        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ridestartedmap);
        // getMapAsync calls onMapReady later, after onCreate returns, so mMap is null until then.
        mapFrag.getMapAsync(this);

        drop = session.getDrLt();
        Log.d("droplt", drop);

        nav = findViewById(R.id.direction);

        // An empty drop latitude means there is no drop point. The drop becomes 0.0,0.0, the ride
        // id comes from the "ridid" intent extra instead of the session, and the navigation button
        // is hidden. Both branches require the session's pickup strings to be numeric, or
        // parseDouble throws NumberFormatException.
        if (drop.equalsIgnoreCase("")) {
            pklt = Double.parseDouble(session.getPkLt());
            pkln = Double.parseDouble(session.getPkLn());
            drlt = 0.0;
            drln = 0.0;
            ridid = getIntent().getStringExtra("ridid");
            nav.setVisibility(View.GONE);
        } else {
            pklt = Double.parseDouble(session.getPkLt());
            pkln = Double.parseDouble(session.getPkLn());
            drlt = Double.parseDouble(session.getDrLt());
            drln = Double.parseDouble(session.getDrLn());
            ridid = session.getRideId();
        }
        pickaddress = findViewById(R.id.pickaddress);
        pickaddress.setText(session.getDropAddress());

        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is "lat,lng" of the drop point, and mode "d" asks for driving
                // directions there.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + drlt + "," + drln + "&mode=d");

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Setting the package limits the intent to Google Maps. If that app is not
                // installed, startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });


        Button ride_complete = findViewById(R.id.completeride);
        ride_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.setTitle("Calculating Fare");
                pDialog.setMessage("Please wait...");
                pDialog.show();
                int wpSize = Constants.arrayWaypoints.size();
                Log.d("okjnberfg_B", String.valueOf(wpSize));

                // div is chosen so that about every div-th waypoint is kept, at most around nine.
                // Example with 20 waypoints: div = 20/9+1 = 3, and the loop takes indices 3, 6, 9,
                // 12, 15 and 18, moving newdiv on by div after each hit; index 0 is never taken.
                // With 5 waypoints div is 1 and indices 1 to 4 are taken. With none, the loop does
                // not run.
                int div = wpSize / 9 + 1;

                Log.d("okjnberfg_C", String.valueOf(div));
                int newdiv = div;
                // Cleared first so that a second press of the button rebuilds the list instead of
                // adding to the previous one.
                wpa = "";
                // The coordinate strings are joined one after another, with nothing inserted
                // between them.
                for (int i = 0; i < Constants.arrayWaypoints.size(); i++) {
                    if (i == newdiv) {
                        newdiv = div + i;
                        wpa = wpa + Constants.arrayWaypoints.get(i).getWaypointcoordinates();
                    }
                }
                Log.d("okjnberfg_D", String.valueOf(wpa));

                // Progress is reset and the job stopped before the server answers, so this happens
                // whatever completeRide's request returns.
                session.setRideProgress("0");
                stopBackgroundService();
                completeRide();
            }
        });

    }

    /**
     * Schedules LocationJobService under job id 111, with di set to 0 first. Under JobScheduler,
     * scheduling again with the same id replaces the pending job rather than adding a second one.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startBackgroundService() {

        if (!registered) {
            IntentFilter filter = new IntentFilter(JOB_STATE_CHANGED);
            filter.addAction(LOCATION_ACQUIRED);
        }
        LocationJobService.di = 0;
        // The job runs only while some network is connected, and setPersisted keeps it scheduled
        // across a device reboot.
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo info = new JobInfo.Builder(111, new ComponentName(this, LocationJobService.class))
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(info);
    }

    /**
     * Stopping depends on the "isServiceStarted" flag in the "track" preferences. The local
     * variable of that name hides the field of the same name, so the field is not consulted.
     */
    private void stopBackgroundService() {
        SharedPreferences pref_status = getSharedPreferences("track", MODE_PRIVATE);
        boolean isServiceStarted = pref_status.getBoolean("isServiceStarted", false);

        if (isServiceStarted) {
            Log.d("registered", " on stop service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The stop request is a local broadcast with action "actionStopJob", sent only on
                // Lollipop or later. Only receivers registered through LocalBroadcastManager in
                // this process get it.
                Intent i = new Intent("actionStopJob");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }
        }
    }


    /**
     * Because super is not called, the back key cannot close the activity; the driver has to
     * complete the ride to leave this screen.
     */
    @Override
    public void onBackPressed() {

        Toast.makeText(getApplicationContext(), "End ride to go back", Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the start point with the driver's present position from the session, so the start
     * marker shows where the driver is now rather than the pickup. It then fits the camera to that
     * point and the drop.
     */
    @Override

    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        pklt = Double.valueOf(session.getPresentLati());
        pkln = Double.valueOf(session.getPresentLongi());
        // Without a drop point the values set in onCreate are kept
        if (!session.getDrLt().equalsIgnoreCase("")) {
            drlt = Double.valueOf(session.getDrLt());
            drln = Double.valueOf(session.getDrLn());
        }

        Log.d("chjdkkn", String.valueOf(drlt));
        Log.d("chjdkkn", String.valueOf(drln));
        googleMap.setTrafficEnabled(true);

        // The start marker uses the "mark" drawable and the drop marker uses the default red pin.
        // With no drop point, the red pin sits at 0,0 and the bounds stretch to include it.
        startMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(pklt, pkln)).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark)));
        endMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(drlt, drln)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());

        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 20% of the screen height; a 2000 px tall screen gives 400 px on every side.
        // Passing explicit width and height lets newLatLngBounds work before the map view has been
        // laid out.
        int mapPadding = (int) (height * 0.20);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, mapPadding);
        mMap.animateCamera(cu);
    }


    /**
     * Returns true only on SUCCESS. A resolvable problem shows the Play Services error dialog and
     * any other problem shows a toast; both cases return false.
     */
    private boolean checkPlayServices() {
        // Result code is from Google Play Services
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * connect() is asynchronous, so onConnected runs later, while the settings check is started at
     * once. This local mLocationRequest, with a 1-second interval and high accuracy, hides the
     * field and is used only for the settings check. onConnected builds its own request for the
     * actual updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                // SUCCESS reads the last fix through getLocation, and SETTINGS_CHANGE_UNAVAILABLE
                // does nothing. RESOLUTION_REQUIRED shows the system dialog, whose answer returns
                // with REQUEST_CHECK_SETTINGS.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(RideStartedOutstation.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {

                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only a RESULT_OK answer to the settings dialog leads to action, by reading the last fix. A
     * cancel, and any other request code, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final LocationSettingsStates states = data == null ? null : LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        getLocation();
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    /**
     * Requires ACCESS_FINE_LOCATION; without it, only a log line is written and no updates are
     * requested. With it, a cached fix is shown at once if one exists. Continuous updates at the
     * ILocationConstants intervals are then requested with this activity as listener, so each
     * later fix reaches changeMap through onLocationChanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location mLocation;

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLocation != null) {
                currentLocation = mLocation;
                Log.d("Devon", "Devon Enter bundle insde");
                changeMap(mLocation);
            } else {
                // With no cached fix, any updates held for this listener are removed before new
                // ones are requested below. An exception here is only printed.
                try {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If the request throws, the exception is printed and this connection receives no
            // periodic updates.
            try {
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(ILocationConstants.UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Devon", "Devon Enter inside if part");
        }
    }

    /**
     * Reconnects straight away. Once connected again, onConnected runs and requests updates
     * afresh.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        changeMap(location);
    }

    /**
     * Each fix is stored in currentLocation and driverlat/driverlong before any check, so those
     * values stay current even when permission is missing or the map is not ready yet.
     */
    private void changeMap(Location location) {
        currentLocation = location;
        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        driverlat = currentLocation.getLatitude();
        driverlong = currentLocation.getLongitude();

        // The reverse-geocode lookup runs on the calling thread and asks for one result. An
        // IOException, for example with no network, is printed and the method carries on. The
        // address parts of the first result are kept only in locals.
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                String area = addresses.get(0).getLocality();
                String city = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns when neither fine nor coarse permission is held, because setMyLocationEnabled
        // needs one of them.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (drivermarker != null)
            drivermarker.remove();
        Log.d("Driver", "Driver");
        // Until onMapReady there is no map to move.
        if (mMap == null) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // Two animations target the same point. The second, to zoom 17, is started immediately and
        // takes over from the zoom-15 one, so the camera settles at zoom 17.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Stores the last known fix in mLastLocation. A SecurityException caused by missing permission
     * is printed and leaves the field unchanged.
     */
    private void getLocation() {
        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buttons set up in onCreate use their own anonymous listeners, so this interface method
     * has nothing to handle.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Tells the server the ride has ended and, on success, hands the fare details to the next
     * screen. The drop point sent is the driver's present position from the session, not the
     * planned drop. Waypoints are sent as an empty string while the session's waypoints are
     * "default"; otherwise wpa is sent.
     */
    public void completeRide() {
        String droplat = session.getPresentLati();
        String droplong = session.getPresentLongi();

        Log.d("Milo", "Signin");

        // Every field value is wrapped by jsonString. A driver id of 42 is therefore sent as the
        // JSON string "42", not as a number.
        String url;
        if (session.getWayPoints().equalsIgnoreCase("default")) {
            waypoints = "";
        } else {
            waypoints = wpa;
        }
        // The JSON payload is percent-encoded so address text cannot break the query string
        url = "https://rides.example/service-web/webservice.php?method=journeySetasComplete&data=" + Uri.encode("{\"driver_id\":" + jsonString(loginsession.getUserID())
                + ", \"booking_id\":" + jsonString(ridid) + ", \"drop_location_lat\":" + jsonString(droplat) + ", \"drop_location_long\":" + jsonString(droplong) + ", \"pick_location\":"
                + jsonString(session.getPickAddress()) + ", \"drop_location\":" + jsonString(session.getDropAddress()) + ", \"waypoints\":" + jsonString(waypoints) + ", \"distance\":" + jsonString(session.getWayPointDistance()) + "}");

        Log.d("checking", url);

        // Any literal space still in the URL is replaced with %20 before the request is built.
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");


        }
        Log.d("fbgfcn", url);

        // A GET request with no body. The whole payload travels in the data query parameter.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("fbgfcn", response.toString());
                String jsonResponse = response.toString();
                Log.d("fbgfcn", jsonResponse);

                // The progress dialog is dismissed on every path: here before parsing, in the
                // catch below, and in the error listener.
                pDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(jsonResponse);
                    String success = obj.getString("success");
                    // success is read as a string and compared without case, so both "true" and
                    // "TRUE" count.
                    if (success.equalsIgnoreCase("true")) {
                        // The array key begins with "$". Every field read below must be present; a
                        // missing one makes getString throw into the catch, which only logs it and
                        // leaves this screen open with no message.
                        JSONArray arrayitems = obj.getJSONArray("$bookingDetailList");

                        // Each array item stores its bill fields and starts
                        // RideFinishedOutstation. The loop continues past finish() to any later
                        // items.
                        for (int j = 0; j < arrayitems.length(); j++) {

                            JSONObject object = arrayitems.getJSONObject(j);
                            String ride_id = object.getString("booking_id");

                            String from_lat = object.getString("from_location_lat");

                            String from_long = object.getString("from_location_long");

                            String to_lat = object.getString("to_location_lat");

                            String to_long = object.getString("to_location_long");

                            String total_distance = object.getString("total_distance");
                            String total_journey_time = object.getString("total_journey_time");
                            String base_fare = object.getString("base_fare");

                            String per_minute_rate = object.getString("per_minute_rate");

                            String per_km_rate = object.getString("per_km_rate");
                            String total_travel_cost = object.getString("total_travel_cost");

                            String paymentby_wallet = object.getString("paymentby_wallet");
                            String paymentby_cash = object.getString("paymentby_cash");

                            String gst_amount = object.getString("gst_amount");
                            String grand_total = object.getString("grand_total");

                            String driver_allowences = object.getString("driver_allowences");
                            String driver_received_amount = object.getString("driver_received_amount");

                            String admin_commission_amt = object.getString("admin_commission_amt");
                            String tds_amount = object.getString("tds_amount");

                            session.setBillPickLat(from_lat);
                            session.setBillPickLon(from_long);
                            session.setBillDropLat(to_lat);
                            session.setBillDropLon(to_long);
                            session.setRideId(ride_id);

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
                            session.setDriverAllowance(driver_allowences);

                            // The bill is written to the session and also passed as extras to
                            // RideFinishedOutstation.
                            session.setRideSession("finished");

                            Log.d("checking", total_travel_cost);

                            // Stops WaypointService and sets the waypoints back to "default",
                            // which makes the next completeRide send an empty waypoint string.
                            Intent intent = new Intent(getApplicationContext(), WaypointService.class);
                            stopService(intent);
                            session.setWayPoints("default");

                            Intent intent1 = new Intent(getApplicationContext(), RideFinishedOutstation.class);

                            intent1.putExtra("picklt", from_lat);
                            intent1.putExtra("pickln", from_long);

                            intent1.putExtra("droplt", to_lat);
                            intent1.putExtra("dropln", to_long);
                            intent1.putExtra("rid", ride_id);

                            intent1.putExtra("tds", tds_amount);
                            intent1.putExtra("gst", gst_amount);
                            intent1.putExtra("grand_total", grand_total);
                            intent1.putExtra("driver_received_amount", driver_received_amount);

                            intent1.putExtra("admin_commission_amt", admin_commission_amt);

                            Log.d("checking", ride_id);

                            intent1.putExtra("totldist", total_distance);
                            intent1.putExtra("time", total_journey_time);
                            intent1.putExtra("price", total_travel_cost);

                            intent1.putExtra("basefr", base_fare);

                            intent1.putExtra("permin", per_minute_rate);
                            intent1.putExtra("perkm", per_km_rate);

                            intent1.putExtra("walet", paymentby_wallet);

                            intent1.putExtra("cash", paymentby_cash);

                            startActivity(intent1);
                            // finish() takes this ride screen off the back stack, so back from the
                            // bill screen does not return here.
                            finish();
                        }
                    } else {
                        // On failure the server's err_msg is shown as a toast. If err_msg is
                        // missing, getString throws into the catch instead.
                        String err_msg = obj.getString("err_msg");
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    pDialog.dismiss();
                    Log.d("DevonProfile", ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Devon", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Only timeouts and connection failures are reported to the driver; other Volley
                // errors are only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A 50-second timeout with one retry and backoff multiplier 1.0 means both attempts wait
        // 50 s, so about 100 s can pass before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // The URL itself serves as this request's tag in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest, url);
    }

    /**
     * JSONObject.quote adds surrounding double quotes and escapes quotes, backslashes and control
     * characters, so each value becomes a valid JSON string. null becomes the quoted text "null".
     */
    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The client exists only when checkPlayServices succeeded in onCreate, hence the null check
     * before disconnecting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The drag callbacks are empty, so marker drags change no state here.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

}
