/*
 * Shows the signed-in driver's bookings in a scrolling list, fetched with Volley and reloaded by
 * pull-to-refresh. onCreate wires the back button, the list and the swipe container, then calls
 * getJobs, which sends a GET carrying the driver id from SessionManager while a progress dialog is
 * shown. The response handler turns each booking's pickup and drop coordinates into address text
 * with the platform Geocoder, skips rows whose status is Completed, and puts the rest into
 * arrayJob, which a fresh AcceptedJobAdapter then displays. arrayJob and the pick and drop strings
 * are fields shared by every load and every row.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.adapters.AcceptedJobAdapter;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.RecyclerTouchListener;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.models.JobGetSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectedJob extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list for the adapter; the same instance is kept across reloads and refilled in
     * place.
     */
    ArrayList<JobGetSet> arrayJob = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    SessionManager session;
    ProgressDialog pDialog;
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * Address text for the row being built, overwritten for each booking before it is copied into
     * a JobGetSet.
     */
    String pick, drop;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rejected_job);
        // With the action bar hidden, the back ImageView below is the on-screen way to leave.
        getSupportActionBar().hide();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView back= findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        session = new SessionManager(RejectedJob.this);
        recyclerView = findViewById(R.id.reject_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                JobGetSet data = arrayJob.get(position);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        swipeLayout = findViewById(R.id.swipe_container);

        // Pull-to-refresh goes through this anonymous listener, so each pull reruns getJobs.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                getJobs();
            }
        });

        // First load as soon as the views are wired; swipeLayout must already be set because
        // getJobs uses it.
        getJobs();

    }

    /**
     * Requests the driver's booking list and rebuilds the RecyclerView from the answer; results
     * arrive later on Volley's response callback.
     */
    public void getJobs()
    {
        // The driver id is placed in a JSON object inside the query, so an id of 42 sends
        // data={"driver_id":"42"}.
        String finalUrl = "https://taxiservice.example/service-web/webservice.php?method=driverBookingList&data={\"driver_id\":\""+session.getUserID()+"\"}";
        Log.d("JobsLog",finalUrl);

        // The swipe spinner set by the refresh listener is stopped at once; the progress dialog
        // stands in for it while loading.
        swipeLayout.setRefreshing(false);

        // A new dialog is made on every call, so the field always points at the one for the latest
        // request.
        pDialog=new ProgressDialog(RejectedJob.this);
        pDialog.setMessage("Loading List, Please wait...");
        pDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, finalUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JobsLog",response.toString());
                String responce = response.toString();
                // The dialog is closed before parsing, so it goes away whether or not the body can
                // be read.
                pDialog.dismiss();
                try {
                    JSONObject jsonobj = new JSONObject(responce);

                    // getString also returns a JSON boolean as text, so both true and "true" (in
                    // any letter case) count as success; any other value leaves the list and
                    // adapter unchanged.
                    boolean status = jsonobj.getString("success").equalsIgnoreCase("true");
                    if(status)
                    {
                        JSONArray jsonarray = jsonobj.getJSONArray("bookingList");
                        // The shown list is emptied only when its new rows are here
                        arrayJob.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject act = jsonarray.getJSONObject(i);
                            String customer_name = act.getString("customer_name");
                            String customer_phone = act.getString("customer_phone");
                            String vehicle_no = act.getString("vehicle_no");
                            String vehicle_name = act.getString("vehicle_name");
                            String distance = act.getString("travel_distance");
                            String pick_lat = act.getString("from_location_lat");
                            String pick_long = act.getString("from_location_long");
                            String drop_lat = act.getString("to_location_lat");
                            String drop_long = act.getString("to_location_long");
                            String price = act.getString("total_travel_cost");
                            String st = act.getString("status");

                            // Resolve the pickup coordinates to a readable address
                            if (!pick_lat.equalsIgnoreCase("0")) {
                                Double put_lat = Double.parseDouble(pick_lat);
                                Double put_lng = Double.parseDouble(pick_long);

                                // Without an address the point stands for itself, not for the previous ride's place
                                pick = pick_lat + ", " + pick_long;
                                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                                try {
                                    // Asks for at most one match; an IOException from the lookup
                                    // service is caught below and leaves the coordinate text in
                                    // pick.
                                    addresses = geocoder.getFromLocation(put_lat, put_lng, 1);
                                    if (addresses != null && addresses.size() > 0) {
                                        String add = addresses.get(0).getAddressLine(0);
                                        String area_locality = addresses.get(0).getLocality();
                                        String state = addresses.get(0).getAdminArea();
                                        String country = addresses.get(0).getCountryName();
                                        String zipcode = addresses.get(0).getPostalCode();

                                        // A missing part such as a null postal code shows up as
                                        // the word null inside the joined text.
                                        pick = add + ", " + area_locality + ", " + state + ", " + country + ", " + zipcode;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Resolve the drop coordinates to a readable address
                            if (!drop_lat.equalsIgnoreCase("0")) {
                                Double drop_put_lat = Double.parseDouble(drop_lat);
                                Double drop_put_lng = Double.parseDouble(drop_long);

                                // Same fallback as for pickup: the raw coordinates remain if no
                                // address is found.
                                drop = drop_lat + ", " + drop_long;
                                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                                try {
                                    addresses = geocoder.getFromLocation(drop_put_lat, drop_put_lng, 1);
                                    if (addresses != null && addresses.size() > 0) {
                                        String drop_add = addresses.get(0).getAddressLine(0);
                                        String drop_area_locality = addresses.get(0).getLocality();
                                        String drop_state = addresses.get(0).getAdminArea();
                                        String drop_country = addresses.get(0).getCountryName();
                                        String drop_zipcode = addresses.get(0).getPostalCode();

                                        drop = drop_add + ", " + drop_area_locality + ", " + drop_state + ", " + drop_country + ", " + drop_zipcode;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Completed rides belong to the ride history, not to this list
                            if (!st.equalsIgnoreCase("Completed")) {
                                // Any status other than Completed, compared ignoring case, is
                                // listed.
                                arrayJob.add(new JobGetSet(customer_name, distance, price, pick, drop, st));
                            }
                        }

                        // When every row was filtered out or none came back, the driver is told
                        // and the screen is closed.
                        if (arrayJob.isEmpty()) {
                            Toast.makeText(RejectedJob.this, "No Rides To Display", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }

                        // A new adapter and layout manager are attached on each successful load,
                        // replacing the previous ones.
                        AcceptedJobAdapter acceptedJobAdapter = new AcceptedJobAdapter(arrayJob);
                        layoutManager = new LinearLayoutManager(RejectedJob.this);
                        recyclerView.setLayoutManager(layoutManager);

                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(acceptedJobAdapter);
                    }

                }
                catch (Exception e) {
                    // A missing key or an unparsable coordinate ends the loop here, so rows after
                    // the bad one are not shown in this pass.
                    Log.d("JobsLog","jobslog Error"+e.toString());
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("JobsLog", "Error: " + error.getMessage() );
                pDialog.dismiss();
                // Only timeouts and lost connections get a message; other errors are only logged,
                // and the dialog closes in every case.
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

            }



        });

        // A 50000 ms socket timeout leaves time for a slow server, with Volley's default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request,finalUrl);
    }

    @Override
    public void onRefresh() {

    }
}
