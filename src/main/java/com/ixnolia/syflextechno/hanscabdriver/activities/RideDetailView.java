/*
 * Shows the details of one finished or cancelled ride, taken entirely from Intent extras, plots it
 * on a Google map and lets the driver send a 1 to 5 rating for the booking when none came with the
 * extras. onCreate copies the extras into fields and fills the views; the map callback arrives
 * later and reads the pickup and drop coordinates those fields already hold. With a drop point,
 * onMapReady asks the Directions web service for routes through getDirection, drawPath parses the
 * reply, and decodePoly turns each route's encoded line into points drawn as polyline segments.
 * The smiley listener stores the chosen score in a field that submitRatings later sends to the
 * ride web service with Volley.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.hsalf.smilerating.SmileRating;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both the map callback and the rating flow; every coordinate, label and rating
 * value is a field so the asynchronous callbacks can read what onCreate stored.
 */
public class RideDetailView extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    Marker startMarker;
    Marker endMarker;
    Button submitrating;
    SmileRating smileRating;
    RatingBar rting;
    String rating;
    SessionManager session;
    ImageView rej;

    TextView pricee, starttime, endtime, from, to, drvname, vehnum,date,vehiclename,totaldistance;
    /**
     * Raw extra strings as they arrived; bid, cid and vid go into the rating request, and distance
     * and duration are overwritten for each route leg that drawPath parses.
     */
    String dt,dist,vehnm,droptime, picktime, pick, drop, vhnum, bid, cid, drvnm, vid, dphone, cost, status, distance, duration, rate, base, rt;
    ArrayList arrayDuration = new ArrayList();
    ArrayList arraydistnace = new ArrayList();
    /**
     * Drop (drlt, drln) and pickup (pklt, pkln) coordinates; a drop latitude of exactly 0 means
     * the ride had no drop point.
     */
    Double drlt, drln, pklt, pkln;
    NetworkImageView drivimg;
    ImageView com_2;
    ProgressDialog pDialog;
    String drvimg;

    ImageLoader imageLoader = AppSingleton.getInstance(this).getImageLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_detail_view);

        session = new SessionManager(this);

        // The map loads asynchronously, so onMapReady may run only after the rest of onCreate has
        // set the coordinate fields.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ridefaremap);
        mapFragment.getMapAsync(this);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Log.d("mnvjjfk",getIntent().getStringExtra("tolat"));
        // The "tolat" extra must be present, since equalsIgnoreCase is called on it; the text
        // "null" marks a ride without a drop point and sets the drop to 0.0, 0.0, the value
        // onMapReady checks. Both branches parse the pickup the same way, and any non-numeric
        // coordinate text throws NumberFormatException out of onCreate.
        if(getIntent().getStringExtra("tolat").equalsIgnoreCase("null")){
            drlt=0.0;
            drln=0.0;

            pklt=Double.parseDouble(getIntent().getStringExtra("flat"));
            pkln=Double.parseDouble(getIntent().getStringExtra("flong"));
        }else {
            drlt = Double.parseDouble(getIntent().getStringExtra("tolat"));
            drln = Double.parseDouble(getIntent().getStringExtra("tolon"));

            pklt = Double.parseDouble(getIntent().getStringExtra("flat"));
            pkln = Double.parseDouble(getIntent().getStringExtra("flong"));
        }
        drvnm = getIntent().getStringExtra("dname");
        dphone = getIntent().getStringExtra("dphone");
        bid = getIntent().getStringExtra("bid");
        cid = getIntent().getStringExtra("cid");
        vid = getIntent().getStringExtra("vid");
        vhnum = getIntent().getStringExtra("vnum");
        vehnm = getIntent().getStringExtra("vname");
        dist= getIntent().getStringExtra("distance");
        status = getIntent().getStringExtra("status");
        cost = getIntent().getStringExtra("price");
        pick = getIntent().getStringExtra("pick");
        drop = getIntent().getStringExtra("drop");
        picktime = getIntent().getStringExtra("picktime");
        droptime = getIntent().getStringExtra("droptime");
        base = getIntent().getStringExtra("basefare");
        rate = getIntent().getStringExtra("rating");
        Log.d("khsnnfj", rate);
        dt= getIntent().getStringExtra("dt");

        TextView tid=findViewById(R.id.textlogo);
        tid.setText("CRN " + cid);

        pricee = findViewById(R.id.pricee);
        pricee.setText("Rs " + cost);

        totaldistance=findViewById(R.id.distance);
        totaldistance.setText(dist + " Km");

        date=findViewById(R.id.date);
        date.setText(dt);

        vehiclename=findViewById(R.id.vehiclename);
        vehiclename.setText(vehnm);

        submitrating = findViewById(R.id.ratingsubmit);
        smileRating = findViewById(R.id.smile_rating);
        rting = findViewById(R.id.ratingBar);

        // A rating that parses as a float, such as "4.5", is shown as read-only stars with the
        // smiley picker and submit button hidden. A null rate (NullPointerException) or text such
        // as "" (NumberFormatException) falls into the catch, which hides the stars and offers the
        // smiley picker and submit button instead.
        try {
            rting.setRating(Float.parseFloat(rate));
            rting.setEnabled(false);
            submitrating.setVisibility(View.GONE);
            smileRating.setVisibility(View.GONE);
        } catch (Exception e) {
            rting.setVisibility(View.GONE);
            smileRating.setVisibility(View.VISIBLE);
            submitrating.setVisibility(View.VISIBLE);
        }

        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                // reselected is false when user selects different smiley that previously selected one
                // true when the same smiley is selected.
                // Except if it first time, then the value will be false.

                switch (smiley) {
                    case 0:
                        rating="1";
                        break;
                    case 1:
                        rating="2";
                        break;
                    case 2:
                        rating="3";
                        break;
                    case 3:
                        rating="4";
                        break;
                    case 4:
                        rating="5";
                        break;
                }

            }
        });

        submitrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRatings();
            }
        });

        starttime = findViewById(R.id.picktime);
        starttime.setText(picktime);

        endtime = findViewById(R.id.droptime);
        endtime.setText(droptime);

        from = findViewById(R.id.from);
        from.setText(pick);

        to = findViewById(R.id.to);
        to.setText(drop);

        drvname = findViewById(R.id.drivername);
        drvname.setText("Your ride with " + drvnm);

        vehnum = findViewById(R.id.vehiclenumbr);
        vehnum.setText(vhnum);

        drivimg = findViewById(R.id.driverphoto);

        com_2 = findViewById(R.id.complete);
        rej = findViewById(R.id.reject);

        // A case-insensitive "Completed" shows the completion icon and any other status shows the
        // reject icon; a missing status extra would throw here.
        if (status.equalsIgnoreCase("Completed")) {
            com_2.setVisibility(View.VISIBLE);
        } else {
            rej.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a GET request whose only parameter beyond the method name is the JSON payload,
     * URL-encoded into "&data=". If building or encoding the payload fails, data stays empty and
     * the request is still sent with just the method name.
     */
    public void submitRatings() {
        String url;
        String base_url = "https://ridesapp.example/service-web/webservice.php?method=";
        String method_name = "ratingByDriver";
        String data = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("booking_id", String.valueOf(bid));
            payload.put("customer_id", String.valueOf(cid));
            payload.put("vehicle_id", String.valueOf(vid));
            // The driver id comes from the stored session, while the booking, customer and vehicle
            // ids come from the extras read in onCreate.
            payload.put("driver_id", String.valueOf(session.getUserID()));
            // rating is whatever the smiley listener last stored.
            payload.put("rating_value", String.valueOf(rating));
            data = "&data=" + URLEncoder.encode(payload.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.d("Marlow", "marlow Error" + e.toString());
        }
        url = base_url + method_name + data;

        if (url.contains(" ")) {
            url.replace(" ", "%20");
        }
        Log.d("rate", url);

        // The dialog stays up until one of the two callbacks below dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Submitting, Please wait...");
        pDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Marlow", response.toString());
                String jsonResponse = response.toString();
                pDialog.dismiss();
                try {
                    JSONObject jsonRootObject = new JSONObject(jsonResponse);
                    String success = jsonRootObject.getString("success");
                    // Only a "success" value of "true" leads on: the server's message is toasted,
                    // the dashboard is opened and this screen is finished. Any other value leaves
                    // the user here with the dialog already dismissed.
                    if (success.equalsIgnoreCase("true")) {
                        String succ = jsonRootObject.getString("success_msg");
                        Toast.makeText(RideDetailView.this, succ, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    Log.d("Marlow", "marlow Error" + e.toString());
                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Marlow", "Error: " + error.getMessage());
                pDialog.dismiss();

                // Only timeouts and missing connections get a message; other Volley errors are
                // logged and the screen stays as it was.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        int socketTimeout = 50000;//50 seconds

        // The 50000 ms value is the initial socket timeout; the retry count and backoff multiplier
        // keep Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        // The URL doubles as the request tag in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest, url);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A drop latitude of exactly 0 is the no-drop marker set in onCreate, so only a green
        // pickup marker is placed and the camera centres on it.
        if (drlt.doubleValue() == 0) {

            startMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pklt, pkln))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            LatLng latLng = new LatLng(pklt, pkln);
            // The second camera animation to zoom 17 follows at once and replaces this zoom-15
            // animation, since a new animateCamera cancels the one in progress.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else {

            startMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pklt, pkln))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

            endMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(drlt, drln))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            // The bounds are built from the two marker positions so both pickup and drop fit on
            // screen.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startMarker.getPosition());
            builder.include(endMarker.getPosition());

            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Padding is 20% of the screen height and applies to every side; on a 1080 x 2000
            // screen it is 400 px.
            int mapPadding = (int) (height * 0.20); // offset from edges of the map 20% of screen
            // The variant taking explicit width and height can be used before the map view has
            // been laid out, which the bounds variant without a size does not allow.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, mapPadding);
            mMap.animateCamera(cu);

            // The route is fetched only when a drop point exists; the reply is drawn by drawPath
            // on the main thread.
            getDirection();
        }

    }

    private void getDirection() {
        // The request's default method is GET; failures are only logged, so the map keeps its
        // markers without a route line.
        String url = makeURL(pklt, pkln, drlt, drln);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        drawPath(response);

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Marlow", "Marlow MAp ERror" + error);

                    }
                }
        );

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, url);

    }

    /**
     * Builds a Directions API request from origin to destination with driving mode and
     * alternatives=true, so the reply may hold several routes. Coordinates use Double.toString, so
     * 12.9716 stays "12.9716".
     */
    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString
                .append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString
                .append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&mode=driving&alternatives=true");
        urlString.append("&key=");
        urlString.append("YOUR_API_KEY");
        return urlString.toString();
    }

    /**
     * Draws every route in the reply, not just the first, each in the primary colour, and records
     * each leg's distance and duration text on the way.
     */
    public void drawPath(String result) {
        List<LatLng> list = new ArrayList<LatLng>();
        LatLng center = new LatLng(pklt, pkln);
        LatLng centerr = new LatLng(drlt, drln);
        Log.d("Marlow", "REsult" + result);

        try {

            final JSONObject json = new JSONObject(result);

            // An empty "routes" array makes getJSONObject(0) throw JSONException, which ends
            // parsing before anything is drawn.
            JSONArray routeArray = json.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);

            for (int j = 0; j < routeArray.length(); j++) {

                // With alternatives requested, each route's legs are read and its line drawn on
                // top of the others.
                JSONObject oneroutes = (JSONObject) routeArray.get(j);

                JSONArray jlegs = oneroutes.getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                for (int k = 0; k < jlegs.length(); k++) {


                    JSONObject distanceobject = ((JSONObject) jlegs.get(k)).getJSONObject("distance");
                    HashMap<String, String> hmDistance = new HashMap<String, String>();
                    hmDistance.put("distance", distanceobject.getString("text"));
                    Log.d("MarlowDistance", distanceobject.getString("text"));
                    distance=distanceobject.getString("text");

                    // Keeps the text before the first space, so "12.3 km" becomes "12.3"; the text
                    // must contain a space, since indexOf returning -1 makes substring throw, and
                    // that exception is not a JSONException.
                    distance=distance.substring(0,distance.indexOf(" "));

                    arraydistnace.add(distance);

                    JSONObject durationobject = ((JSONObject) jlegs.get(k)).getJSONObject("duration");
                    HashMap<String, String> hmDuration = new HashMap<String, String>();



                    duration=durationobject.getString("text");
                    // Strips everything except digits and dots, so "25 mins" becomes "25".
                    duration=duration.replaceAll("[^\\d.]", "");

                    arrayDuration.add(duration);
                    Log.d("duration",duration);


                }


                // Each route is drawn from its single overview polyline instead of the per-step
                // lines.
                String jsonData = oneroutes.getJSONObject("overview_polyline").getString("points");
                list = decodePoly(jsonData);
                Log.d("Marlow", "Points" + list);
                // A list of n points yields n-1 two-point segments, so a route of fewer than two
                // points adds nothing to the map.
                for (int l = 0; l < list.size() - 1; l++) {

                    LatLng src = list.get(l);
                    LatLng dest = list.get(l + 1);

                    mMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
                            .width(5)
                            .color(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                            .geodesic(true));

                }

            }

        }

        catch (JSONException e) {

            Log.d("Marlow", "JSON Error" + e);
        }
    }

    /**
     * Decodes Google's encoded polyline format: each coordinate is a run of characters, each
     * holding 5 bits of a zigzag-encoded difference from the previous point, in units of 1e-5
     * degrees. Latitude and longitude deltas alternate and are summed into lat and lng, so every
     * point is the running total divided by 1E5.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            // Subtracting 0x3F gives the chunk value; the 0x20 bit says another chunk follows, and
            // the low 5 bits are placed at increasing shifts of 5.
            do {
                b = encoded.charAt(index++) - 0x3F;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Undoes the zigzag sign encoding: a result of 1 gives ~0 = -1 and a result of 2 gives
            // 1, so the characters '@' and 'A' alone mean -0.00001 and +0.00001 degrees.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 0x3F;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1)
                    : (result >> 1));
            lng += dlng;
            LatLng p = new LatLng(lat / 1E5,
                    lng / 1E5);
            // Points come out in the order encoded, which is the order drawPath joins them in.
            poly.add(p);
        }
        return poly;
    }
}
