/*
 * Runs the driver's screen for a ride in progress. It shows the trip on a map, follows the
 * driver's own position and, when the driver ends the ride, reports the trip to the server and
 * passes the returned fare breakdown to the ride-finished screen. Ride state moves through the
 * RideSession store: onCreate reads the pickup point, drop point and a progress flag from it, and
 * completeRide writes the bill fields back. Distance tracking runs in a scheduled
 * LocationJobService, which the progress flag lets start only once per ride and which a local
 * broadcast stops before the completion request. The Play services client built in onCreate drives
 * position tracking: onConnected and onLocationChanged both feed changeMap, which can move the
 * camera only after onMapReady has stored the map.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map, Play services, location, click and marker-drag callback; the click and drag
 * callbacks and onConnectionFailed have empty bodies.
 */
public class RideStarted extends FragmentActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, GoogleMap.OnMarkerDragListener,
        com.google.android.gms.location.LocationListener {

    LatLng start;
    LatLng end;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    LocationRequest mLocationRequest;
    Location mLastLocation;
    Marker mCurrLocationMarker;
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    Button acceptbtn;
    TextView pickaddress;
    List<Address> addresses;
    /**
     * Latest driver coordinates, overwritten by changeMap on every fix.
     */
    Double driverlat,driverlong;
    Geocoder geocoder;
    /**
     * Booking id sent as booking_id by completeRide; it comes from the launching intent when there
     * is no drop point, otherwise from the session.
     */
    String ridid;
    ProgressDialog pDialog;
    private GoogleMap mMap;
    Marker startMarker;
    Marker endMarker;
    /**
     * pklt/pkln and drlt/drln are the two points the map markers use; drlt and drln stay 0.0 when
     * the session holds no drop latitude.
     */
    Double pklt, pkln, drlt, drln, droplt, dropln,pickLat,pickLong,dropLat,dropLong, picklt, pickln, drvln, drvlt;
    RideSession session;
    public static Handler handler = new Handler();
    SessionManager loginsession;
    /**
     * Action names added to an intent filter in startBackgroundService.
     */
    public static final String JOB_STATE_CHANGED = "jobStateChanged";
    public static final String LOCATION_ACQUIRED="locAcquired";
    ImageView nav;
    /**
     * Static so the most recent fix is reachable from outside this instance; onConnected and
     * changeMap set it, and it stays null until the first fix arrives.
     */
    public static Location currentLocation=null;
    String duration;
    private static final int PLAY_SERVICES_REQUEST=1000;
    String distance;
    String waypoints;
    String travelleddistance;
    String drop;
    /**
     * Sampled waypoint string that the complete-ride button builds and completeRide sends as the
     * waypoints parameter; it is reset to empty before each sampling pass.
     */
    String wpa="";
    ArrayList<String> arrayDuration = new ArrayList<>();
    ArrayList<String> arraydistnace = new ArrayList<>();
    Marker drivermarker;
    boolean registered = false;
    boolean isServiceStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_started);
        // Keeps the display on for the whole ride while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without usable Play services the client is never built and mGoogleApiClient stays null,
        // which onDestroy allows for.
        if (checkPlayServices()){
            buildGoogleApiClient();
        }
        pDialog = new ProgressDialog(this);
        session = new RideSession(this);
        loginsession = new SessionManager(this);

        // The flag is "1" while a ride runs, so recreating this screen mid-ride neither resets the
        // trip distance nor schedules the tracking job again; the complete-ride button sets it
        // back to "0".
        if (!session.getRideProgress().equals("1")){
            session.setRideProgress("1");
            // Clears the accumulated trip distance held in LocationJobService's static field
            // before the new job starts counting.
            LocationJobService.tripdistance=0.0f;
            startBackgroundService();
        }

        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ridestartedmap);
        // onMapReady runs later and asynchronously; until then mMap is null.
        mapFrag.getMapAsync(this);
        drop = session.getDrLt();
        Log.d("droplt", drop);
        nav = findViewById(R.id.direction);
        // An empty drop latitude means the ride has no destination yet. The drop point then stays
        // 0.0, 0.0 and the navigation button is hidden.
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
            public void onClick(View v) {
                // Example: drlt 12.97 and drln 77.59 give google.navigation:q=12.97,77.59&mode=d,
                // which asks for a driving route to the drop point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + drlt + "," + drln + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the Google Maps package sends it straight to that app
                // without a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        Button completeride = findViewById(R.id.completeride);
        completeride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("okjnberfg_A", String.valueOf(Constants.arrayWaypoints));
                pDialog.setTitle("Calculating Fare");
                pDialog.setMessage("Please wait...");

                // The dialog stays up until completeRide's response or error listener dismisses
                // it.
                pDialog.show();

                int max = 9; // waypoints are sampled in steps of (size / 9) + 1
                int wpSize = Constants.arrayWaypoints.size();
                Log.d("okjnberfg_B", String.valueOf(wpSize));
                // Example: 20 waypoints give div = 20 / 9 + 1 = 3, so indices 3, 6, 9, 12, 15 and
                // 18 are taken, six points in all. Index 0 is never taken, and an empty list
                // leaves wpa empty.
                int div = wpSize / max;
                div = div + 1;
                Log.d("okjnberfg_C", String.valueOf(div));
                int newdiv = div;
                wpa = "";
                // Only indices equal to the moving target newdiv are kept, and each kept
                // coordinate string is appended directly after the previous one with no separator
                // added here.
                for(int i=0;i<Constants.arrayWaypoints.size();i++){
                    if (i==newdiv){
                        newdiv = newdiv+div;
                        wpa+=Constants.arrayWaypoints.get(i).getWaypointcoordinates();
                    }
                }

                Log.d("okjnberfg_D", String.valueOf(wpa));
                // Clearing the flag first lets the next ride start tracking again from onCreate.
                // The job is told to stop before the server call, whatever that call's outcome.
                session.setRideProgress("0");
                stopBackgroundService();
                completeRide();
            }
        });

    }

    /**
     * Sends the stop request only if the "track" preferences record that the service started. The
     * "actionStopJob" broadcast goes through LocalBroadcastManager, so only receivers in this
     * process hear it, and below Lollipop nothing is sent.
     */
    private void stopBackgroundService() {
        SharedPreferences mPref = getSharedPreferences("track", MODE_PRIVATE);
        boolean serviceStarted=mPref.getBoolean("isServiceStarted",false);
        if (serviceStarted) {
            Log.d("registered", " on stop service");
            Intent serviceIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                serviceIntent = new Intent("actionStopJob");
                LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
            }
        }
    }

    // Turn on background service to get Location
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startBackgroundService() {
        if (!registered){
            IntentFilter intentFilter = new IntentFilter(JOB_STATE_CHANGED);
            intentFilter.addAction(LOCATION_ACQUIRED);
        }
        // Resets the job's other static distance counter before scheduling.
        LocationJobService.di=0.0f;
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(this, LocationJobService.class);

        // The job id 111 is fixed, so scheduling again replaces any pending job with that id
        // rather than adding a second one. setPersisted keeps the job across reboots, and the job
        // needs only some network connection.
        JobInfo info = new JobInfo.Builder(111, componentName)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(info);
    }
   @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered in onStart and removed in onStop, so distance updates arrive
        // only while the screen is visible; updates broadcast in between are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver((locationReceiver),new IntentFilter("MyTravelDistance"));
    }
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }
    // Broadcast Receiver which receives Broadcast from Background service
    private BroadcastReceiver locationReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the latest "dis" string from the tracking job; it is only logged here.
            travelleddistance = intent.getStringExtra("dis");
            Log.d("ojbfv", travelleddistance);
        }
    };

    @Override
    public void onBackPressed() {
        // Back is consumed and a hint is shown, so the driver leaves this screen only by
        // completing the ride.
        Toast.makeText(getApplicationContext(),"End ride to go back",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        // The start marker sits at the driver's present position from the session, replacing the
        // pickup coordinates read in onCreate.
        pklt = Double.valueOf(session.getPresentLati());
        pkln = Double.valueOf(session.getPresentLongi());
        // Without a drop point the values set in onCreate are kept
        if (!session.getDrLt().equalsIgnoreCase("")) {
            drlt = Double.valueOf(session.getDrLt());
            drln = Double.valueOf(session.getDrLn());
        }

        Log.d("chjdkkn",String.valueOf(drlt));
        Log.d("chjdkkn",String.valueOf(drln));
        mMap.setTrafficEnabled(true);


        startMarker=mMap.addMarker(new MarkerOptions().position(new LatLng(pklt, pkln)).icon(BitmapDescriptorFactory.fromResource( R.drawable.mark)));
        // With no drop point this marker lands at 0.0, 0.0, and the bounds below stretch to
        // include it.
        endMarker=mMap.addMarker(new MarkerOptions().position(new LatLng(drlt, drln)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());
        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (height * 0.20); // offset from edges of the map 20% of screen height

        // Example: on a 1080 × 1920 screen the padding is 384 px, so both markers fit in the 1080
        // × 1920 area with 384 px kept clear on each side.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        mMap.animateCamera(cu);


    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows the Play services repair
     * dialog with request code 1000 when the error is user-resolvable, or a toast when it is not,
     * and returns false.
     */
    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability googleApiAvailability=GoogleApiAvailability.getInstance();
        resultCode=googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode!= ConnectionResult.SUCCESS){
            if (googleApiAvailability.isUserResolvableError(resultCode)){
                googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_REQUEST).show();
            }
            else {
                Toast.makeText(getApplicationContext(),"This device is not supported.",Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }
    private GoogleApiClient mGoogleApiClient;
    /**
     * Connects the client and, alongside, asks whether the device's location settings allow a
     * one-second, high-accuracy request. That request serves only this settings check; the updates
     * themselves are requested in onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient=new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
        LocationRequest locationRequest=new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder=new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result= LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status =result.getStatus();
                // SUCCESS reads the last known fix. RESOLUTION_REQUIRED opens the system dialog,
                // whose answer arrives in onActivityResult with code 2000.
                // SETTINGS_CHANGE_UNAVAILABLE leaves things as they are.
                switch (status.getStatusCode()){
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(RideStarted.this,REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final LocationSettingsStates states = data == null ? null : LocationSettingsStates.fromIntent(data);
        // Only the settings dialog result is handled here; a positive answer reads the last known
        // fix again.
        if (requestCode==REQUEST_CHECK_SETTINGS){
            if (resultCode==RESULT_OK) {
                getLocation();
            }

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine location permission the method returns before any update request, so the
        // map starts following the driver only after permission is granted and the client connects
        // again.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Ranjeet","Ranjeet Enter inside if part");
            return ;
        }

        // A cached fix, when there is one, moves the map at once instead of waiting for the first
        // update.
        Location location=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location!=null){
            currentLocation=location;
            Log.d("Ranjeet","Ranjeet Enter bundle insde");
            changeMap(location);
        }
        else{
            try {
                // With no cached fix, any updates already registered for this listener are removed
                // before the new request below.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            LocationRequest locationRequest=new LocationRequest();
            locationRequest.setInterval(ILocationConstants.UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setFastestInterval(ILocationConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Every later fix arrives in onLocationChanged on this activity.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,locationRequest,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting triggers onConnected again, which registers the location updates anew.
        mGoogleApiClient.connect();

    }

    @Override
    public void onLocationChanged(Location location) {
        changeMap(location);
    }
    /**
     * Stores the fix in the static currentLocation and in the driver fields, reverse-geocodes it
     * to one address, then recentres the map on it.
     */
    private void changeMap(Location location) {
        currentLocation=location;
        LatLng latLng=new LatLng(location.getLatitude(),location.getLongitude());
        driverlat =location.getLatitude();
        driverlong =location.getLongitude();
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        try {

            // Geocoder.getFromLocation throws IOException when the lookup service is unreachable;
            // the catch lets the camera update below still run.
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
        // The My Location layer below needs a granted location permission, so the method stops
        // here when neither fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        if (drivermarker!=null){
            drivermarker.remove();
        }

        Log.d("Driver","Driver");
        // Until onMapReady there is no map to move.
        if (mMap == null) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // The animation started right after this one interrupts it, so the camera ends centred on
        // the fix at zoom 17.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(17)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Stores the last known fix in mLastLocation; a missing permission raises SecurityException,
     * which is only logged.
     */
    private void getLocation() {

        try {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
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
     * Sends the journey-complete request with the driver id, the booking id, the present position
     * as the drop point, both addresses, the sampled waypoints and the session's waypoint
     * distance. It expects wpa to have been filled by the complete-ride button and pDialog to be
     * showing.
     */
    public void completeRide() {

        JSONObject data = new JSONObject();
        try {
            data.put("driver_id", String.valueOf(loginsession.getUserID()));
            data.put("booking_id", String.valueOf(ridid));
            data.put("drop_location_lat", String.valueOf(session.getPresentLati()));
            data.put("drop_location_long", String.valueOf(session.getPresentLongi()));
            data.put("pick_location", String.valueOf(session.getPickAddress()));
            data.put("drop_location", String.valueOf(session.getDropAddress()));
            data.put("waypoints", String.valueOf(wpa));
            data.put("distance", String.valueOf(session.getWayPointDistance()));
        } catch (JSONException e) {
            pDialog.dismiss();
            Log.d("RanjeetProfile", e.toString());
            return;
        }

        // The whole JSON object travels as one URL-encoded query parameter of a GET request.
        String url = "https://api.example/service-web/webservice.php?method=journeySetasComplete&data=" +
                Uri.encode(data.toString());

        Log.d("Sonu", "Signin");


        // The session value "default" means no route was recorded, which gives an empty waypoints
        // field; otherwise the field takes the sampled string.
        if (session.getWayPoints().equalsIgnoreCase("default")) {
            waypoints = "";
        } else {
            waypoints = wpa;
        }

        Log.d("checking", url);
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }
        Log.d("fbgfcn", url);
        // loading data from url
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("fbgfcn", response.toString());
                        String jsonResponse = response.toString();
                        Log.d("fbgfcn", jsonResponse);
                        pDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(jsonResponse);
                            // getString throws when "success" is absent, and the catch below then
                            // only dismisses the dialog and logs.
                            String sucess = json.getString("success");
                            if (sucess.equalsIgnoreCase("true")) {

                                // Nested JSON Starts
                                JSONArray JArray = json.getJSONArray("$bookingDetailList");
                                // For each booking entry, the bill fields are copied into the
                                // session for the finished screen, the waypoint service is
                                // stopped, the stored waypoints are reset to "default", and
                                // RideFinished opens with the same values as extras.
                                for (int i = 0; i < JArray.length(); i++) {
                                    JSONObject Obj = JArray.getJSONObject(i);
                                    // Getting data
                                    String bookingid = Obj.getString("booking_id");
                                    String fromloclati = Obj.getString("from_location_lat");
                                    String fromloclongi = Obj.getString("from_location_long");
                                    String toloclati = Obj.getString("to_location_lat");
                                    String toloclong = Obj.getString("to_location_long");
                                    String totdistance = Obj.getString("total_distance");
                                    String totjouneytime = Obj.getString("total_journey_time");
                                    String baseamount = Obj.getString("base_fare");
                                    String perminute = Obj.getString("per_minute_rate");
                                    String perkm = Obj.getString("per_km_rate");
                                    String totltravelcost = Obj.getString("total_travel_cost");
                                    String walletpayment = Obj.getString("paymentby_wallet");
                                    String cashpayment = Obj.getString("paymentby_cash");
                                    String gst_amount = Obj.getString("gst_amount");
                                    String grand_total = Obj.getString("grand_total");
                                    String driver_received_amount = Obj.getString("driver_received_amount");
                                    String admin_commission_amt = Obj.getString("admin_commission_amt");
                                    String tds_amount = Obj.getString("tds_amount");

                                    session.setBillPickLat(fromloclati);
                                    session.setBillPickLon(fromloclongi);
                                    session.setBillDropLat(toloclati);
                                    session.setBillDropLon(toloclong);
                                    session.setRideId(bookingid);
                                    session.setBillGST(gst_amount);
                                    session.setBillTDS(tds_amount);
                                    session.setBillGrandTotal(grand_total);
                                    session.setBillDriverAmount(driver_received_amount);
                                    session.setBillAdminComission(admin_commission_amt);
                                    session.setBillDistance(totdistance);
                                    session.setBillTime(totjouneytime);
                                    session.setBillCost(totltravelcost);
                                    session.setBillBasefare(baseamount);
                                    session.setBillPermin(perminute);
                                    session.setBillPerKm(perkm);
                                    session.setBillWalletPay(walletpayment);
                                    session.setBillCashPay(cashpayment);
                                    session.setRideSession("finished");
                                    Log.d("checking", totltravelcost);
                                    Intent i2 = new Intent(getApplicationContext(), WaypointService.class);
                                    stopService(i2);
                                    // With "default" stored, the next call to completeRide sends
                                    // an empty waypoints field unless the session value changes
                                    // first.
                                    session.setWayPoints("default");
                                    Intent next = new Intent(getApplicationContext(), RideFinished.class);
                                    next.putExtra("picklt", fromloclati);
                                    next.putExtra("pickln", fromloclongi);
                                    next.putExtra("droplt", toloclati);
                                    next.putExtra("dropln", toloclong);
                                    next.putExtra("rid", bookingid);
                                    next.putExtra("tds", tds_amount);
                                    next.putExtra("gst", gst_amount);
                                    next.putExtra("grand_total", grand_total);
                                    next.putExtra("driver_received_amount", driver_received_amount);
                                    next.putExtra("admin_commission_amt", admin_commission_amt);
                                    Log.d("checking", bookingid);
                                    next.putExtra("totldist", totdistance);
                                    next.putExtra("time", totjouneytime);
                                    next.putExtra("price", totltravelcost);
                                    next.putExtra("basefr", baseamount);
                                    next.putExtra("permin", perminute);
                                    next.putExtra("perkm", perkm);
                                    next.putExtra("walet", walletpayment);
                                    next.putExtra("cash", cashpayment);
                                    startActivity(next);
                                    // Finishing removes this screen, so pressing back on the bill
                                    // does not return to a ride that has ended.
                                    finish();
                                }

                            } else {
                                // if failure then showing msg..
                                String msg = json.getString("err_msg");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            pDialog.dismiss();
                            Log.d("RanjeetProfile", e.toString());
                        }


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(
                            VolleyError volleyError) {
                        Log.d("Ranjeet", "Error: "
                                + volleyError.getMessage());
                        pDialog.dismiss();
                        // Only connection and timeout failures get a toast; other errors just
                        // close the dialog.
                        if (volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Please check Internet Connection",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // With one retry and a multiplier of 1.0, Volley's DefaultRetryPolicy gives the first
        // attempt 50 s and the retry 100 s (50 s plus 50 s × 1.0), so the request can wait about
        // 150 s in total.
        int socketTimeout = 50000; // 50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                1.0f);
        jsObjRequest.setRetryPolicy(policy);
        // The request joins the app-wide request queue with the URL passed as the second argument.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(
                jsObjRequest, url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when Play services were unavailable in onCreate, so it is
        // disconnected only when it exists.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

}
