/*
 * Shows the signed-in driver's bookings in a list. getJobs fetches the booking list from the
 * backend using the driver id from SessionManager. It keeps each booking's raw JSON in bookings
 * and a JobGetSet row in arrayJob at the same index, then hands arrayJob to a new adapter. A tap
 * on a row looks up bookings at the tapped position and passes its fields as extras to
 * RideDetailView. Both onCreate and a pull-to-refresh run getJobs, and every reply or error
 * dismisses the progress dialog and stops the refresh spinner.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ixnolia.syflextechno.hanscabdriver.adapters.RejectedJobAdapter;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.RecyclerTouchListener;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.models.JobGetSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's ride history; a tap opens the ride's details.
 */
public class AcceptedJob extends AppCompatActivity {

    /**
     * Kept parallel to bookings: row i of the list and bookings.get(i) describe the same booking,
     * and the tap handler relies on that.
     */
    ArrayList<JobGetSet> arrayJob = new ArrayList<>();
    /**
     * The raw booking objects are kept so a tap can read fields that JobGetSet does not hold.
     */
    ArrayList<JSONObject> bookings = new ArrayList<>();
    private RecyclerView recyclerView;
    SessionManager session;
    ProgressDialog pDialog;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accepted_job);
        getSupportActionBar().hide();

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        session = new SessionManager(AcceptedJob.this);
        recyclerView = findViewById(R.id.accept_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AcceptedJob.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter position indexes bookings directly because both lists are filled in
                // the same loop.
                JSONObject ride = bookings.get(position);
                Intent intent = new Intent(getApplicationContext(), RideDetailView.class);
                // optString gives an empty string for a missing key, so an absent field reaches
                // RideDetailView as "" instead of throwing.
                intent.putExtra("flat", ride.optString("from_location_lat"));
                intent.putExtra("flong", ride.optString("from_location_long"));
                intent.putExtra("tolat", ride.optString("to_location_lat"));
                intent.putExtra("tolon", ride.optString("to_location_long"));
                intent.putExtra("dname", ride.optString("customer_name"));
                intent.putExtra("dphone", ride.optString("customer_phone"));
                intent.putExtra("bid", ride.optString("booking_id"));
                intent.putExtra("cid", ride.optString("customer_id"));
                intent.putExtra("vid", ride.optString("vehicle_id"));
                intent.putExtra("vnum", ride.optString("vehicle_no"));
                intent.putExtra("vname", ride.optString("vehicle_name"));
                intent.putExtra("distance", ride.optString("travel_distance"));
                intent.putExtra("status", ride.optString("status"));
                intent.putExtra("price", ride.optString("total_travel_cost"));
                intent.putExtra("pick", ride.optString("pick_location"));
                intent.putExtra("drop", ride.optString("drop_location"));
                intent.putExtra("picktime", ride.optString("pick_time"));
                intent.putExtra("droptime", ride.optString("drop_time"));
                intent.putExtra("basefare", ride.optString("base_fare"));
                intent.putExtra("rating", ride.optString("rating"));
                intent.putExtra("dt", ride.optString("booking_date"));
                startActivity(intent);
            }

            // Long presses do nothing on this screen.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs the same fetch as the first load, so it shows the progress dialog as
                // well.
                getJobs();
            }
        });

        getJobs();
    }

    public void getJobs() {
        // The driver id is placed inside a JSON string carried in the query parameter data; with
        // no stored id, SessionManager returns "default" and that value is what gets sent.
        String finalUrl = "https://taxiservice.example/service-web/webservice.php?method=driverBookingList&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        Log.d("JobsLog", finalUrl);

        // A new dialog is created for every call, so each fetch shows its own.
        pDialog = new ProgressDialog(AcceptedJob.this);
        pDialog.setMessage("Loading List, Please wait...");
        pDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, finalUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JobsLog", response.toString());
                pDialog.dismiss();
                swipeLayout.setRefreshing(false);
                try {
                    // The reply counts as a success only when its success field equals "true" in
                    // any letter case; any other value shows the server's err_msg instead.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        // Both lists are emptied before they are refilled, so a refresh replaces
                        // the rows instead of appending to them.
                        arrayJob.clear();
                        bookings.clear();
                        JSONArray jsonarray = response.getJSONArray("bookingList");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject act = jsonarray.getJSONObject(i);
                            bookings.add(act);
                            // getString throws for a missing field, which jumps to the catch below
                            // and ends the loop, so in that case the adapter is not replaced.
                            arrayJob.add(new JobGetSet(act.getString("customer_name"), act.getString("travel_distance"),
                                    act.getString("total_travel_cost"), act.getString("pick_location"),
                                    act.getString("drop_location"), act.getString("status")));
                        }
                        // A fresh adapter is set after every successful fetch, instead of
                        // notifying the old one.
                        recyclerView.setAdapter(new RejectedJobAdapter(arrayJob));
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("err_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("JobsLog", "jobslog Error" + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("JobsLog", "Error: " + error.getMessage());
                pDialog.dismiss();
                swipeLayout.setRefreshing(false);
                // Only timeouts and missing connections show a message; other errors, such as
                // server failures, are only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Each attempt may take up to 50 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The URL also serves as the request's tag in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, finalUrl);
    }
}
