/*
 * Shows the driver's wallet entries. getJobs fetches the list from the web service through the
 * shared Volley queue, turns each JSON entry into a WalHistGetSet and hands the whole list to a
 * new WalHistAdapter on the RecyclerView. Inside the response callback, pickup and drop
 * coordinates are reverse-geocoded into address lines. If no address is found they fall back to
 * "lat, long" text, and if the server sends the text "null" they become "no cordinates". getJobs
 * runs once from onCreate and again on each swipe-to-refresh. The response handler, the row click
 * listener and the adapter all share arrayWalHist.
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
import com.ixnolia.syflextechno.hanscabdriver.adapters.WalHistAdapter;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.RecyclerTouchListener;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.models.WalHistGetSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletHistory extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ProgressDialog pDialog;
    /**
     * Backing list for the adapter, reused across loads, so the adapter built in onResponse and
     * the click listener read this same instance.
     */
    ArrayList<WalHistGetSet> arrayWalHist = new ArrayList<>();
    SessionManager session;
    SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * geocoder, addresses, pick and drop are scratch fields, overwritten for each entry in the
     * response loop before that entry is built.
     */
    Geocoder geocoder;
    List<Address> addresses;
    String pick, drop;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        // With the action bar hidden, back navigation goes through the back ImageView wired below.
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        session = new SessionManager(WalletHistory.this);
        recyclerView = findViewById(R.id.walbal_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        // The adapter position indexes arrayWalHist directly, because the adapter displays that
        // same list.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        WalHistGetSet walhistget = arrayWalHist.get(position);


                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner turned on here is switched off again at the start of getJobs, which
                // shows the progress dialog instead.
                swipeLayout.setRefreshing(true);

                getJobs();


            }
        });

        // Initial load. Later loads come from the swipe listener above, not from the activity's
        // own empty onRefresh.
        this.getJobs();
    }

    /**
     * Requests the wallet entries, sending session.getUserRechargeMode() as vehicle_id inside the
     * JSON in the data query parameter. A response whose success is anything other than "true"
     * leaves the list and the adapter untouched.
     */
    public void getJobs() {
        // For example, if getUserRechargeMode() returns 42, the data parameter reads
        // {"vehicle_id":"42"}.
        String url = "https://taxi-backend.example/service-web/webservice.php?method=driverWalletList&data={\"vehicle_id\":\"" + session.getUserRechargeMode() + "\"}";
        Log.d("Walden", url);
        swipeLayout.setRefreshing(false);
        pDialog = new ProgressDialog(WalletHistory.this);
        pDialog.setMessage("Loading List, Please wait...");
        // A new dialog is created on each call and dismissed by whichever Volley callback runs for
        // this request.
        pDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Walden", response.toString());
                        String jsonResponse = response.toString();
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // getString coerces values, so both a JSON boolean true and the string
                            // "true" pass this check.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                // A missing driverWalletList key throws and jumps to the catch
                                // below, so arrayWalHist is not cleared.
                                JSONArray jsonArray = jsonObject.getJSONArray("driverWalletList");
                                // The shown list is emptied only when its new entries are here
                                arrayWalHist.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // A missing key in any entry throws and skips to the catch
                                    // before the adapter is set, leaving arrayWalHist holding only
                                    // the entries parsed so far.
                                    String walletId = obj.getString("wallet_id");
                                    String vehicleId = obj.getString("vehicle_id");
                                    String bookid = obj.getString("booking_id");
                                    String pick_lat = obj.getString("from_location_lat");
                                    String pick_long = obj.getString("from_location_long");
                                    String drop_lat = obj.getString("to_location_lat");
                                    String drop_long = obj.getString("to_location_long");
                                    String vehicleName = obj.getString("vehicle_name");
                                    String vehicleNo = obj.getString("vehicle_no");
                                    String credit = obj.getString("credit_amount");
                                    String debit = obj.getString("debit_amount");
                                    String date = obj.getString("date");
                                    Log.d("Walden", " " + pick_lat + " " + drop_lat);
                                    // Reverse-geocode the pickup point; "no cordinates" marks entries without a trip
                                    if (!pick_lat.equalsIgnoreCase("null")) {
                                        // A JSON null comes back from getString as the text
                                        // "null", which the check above catches. Other non-numeric
                                        // text makes parseDouble throw. pick_long is parsed on the
                                        // strength of pick_lat's check alone.
                                        Double lati = Double.parseDouble(pick_lat);
                                        Double longi = Double.parseDouble(pick_long);
                                        // Without an address the point stands for itself, not for the previous entry's place
                                        pick = pick_lat + ", " + pick_long;
                                        geocoder = new Geocoder(WalletHistory.this.getApplicationContext(), Locale.getDefault());
                                        try {
                                            // getFromLocation is a blocking lookup, run once per
                                            // point inside this callback. With maxResults 1, only
                                            // the first address line of the first match is used.
                                            addresses = geocoder.getFromLocation(
                                                    lati,
                                                    longi,
                                                    1);
                                            if (addresses != null && addresses.size() > 0) {

                                                String address1 = addresses.get(0).getAddressLine(0);
                                                pick = address1;


                                            }
                                        } catch (IOException ioException) {
                                            // An IOException leaves pick as the "lat, long" text
                                            // set above.
                                            ioException.printStackTrace();
                                        }
                                    } else {

                                        pick = "no cordinates";
                                    }
                                    // The drop point is handled the same way. An entry can have a
                                    // geocoded pickup and "no cordinates" as its drop, but the
                                    // adapter decides whether to show the location block from the
                                    // pickup alone.
                                    if (!drop_lat.equalsIgnoreCase("null")) {
                                        Double latitude = Double.parseDouble(drop_lat);
                                        Double longitude = Double.parseDouble(drop_long);
                                        drop = drop_lat + ", " + drop_long;
                                        geocoder = new Geocoder(WalletHistory.this.getApplicationContext(), Locale.getDefault());
                                        try {
                                            addresses = geocoder.getFromLocation(
                                                    latitude,
                                                    longitude,
                                                    1);
                                            if (addresses != null && addresses.size() > 0) {

                                                String address1 = addresses.get(0).getAddressLine(0);
                                                drop = address1;


                                            }
                                        } catch (IOException ioException) {
                                            ioException.printStackTrace();
                                        }
                                    } else {

                                        drop = "no cordinates";
                                    }

                                    // pick and drop hold the text just computed for this entry, so
                                    // each entry carries its own places.
                                    WalHistGetSet walhist = new WalHistGetSet(walletId, vehicleId, vehicleName, vehicleNo, credit, debit, date, pick, drop,bookid);
                                    arrayWalHist.add(walhist);
                                }
                                // A fresh adapter, layout manager and animator are set on every
                                // successful load. The adapter wraps arrayWalHist itself, so a
                                // later clear() also changes what it shows.
                                WalHistAdapter mAdapter = new WalHistAdapter(arrayWalHist);
                                layoutManager = new LinearLayoutManager(WalletHistory.this);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                            }
                        } catch (Exception se) {
                            // Any JSON or number-format failure is only logged and the dialog
                            // dismissed again. The user sees no message.
                            Log.d("Walden", "walden Error" + se.toString());
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Walden", "Error: " + error.getMessage());
                pDialog.dismiss();

                // Only timeouts and missing connections produce a toast; other Volley errors, such
                // as server errors, are only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }


        );

        // Each attempt gets 50 seconds before timing out, with Volley's default retry count and
        // backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(req, url);
    }

    /**
     * Required by the implemented interface. Swipe refreshing is handled by the anonymous listener
     * set in onCreate, so this body stays empty.
     */
    @Override
    public void onRefresh() {

    }
}
