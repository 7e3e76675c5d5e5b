/*
 * Fetches the driver's booking list once the tab's view is built, averages the numeric ratings of
 * its rides and shows the average three ways: on a star bar, as one-decimal text and as a count of
 * rated rides. onCreateView binds the three views and the session before it calls getRatings,
 * because the Volley callbacks write into those fields when the answer comes back.
 */
package com.ixnolia.syflextechno.hanscabdriver.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dashboard's ratings tab: the average of the ratings the driver's rides got.
 */
public class RatingFragment extends Fragment {
    TextView avgrating, ratedcount;
    RatingBar ratingBar;
    SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        // Must be set before getRatings runs, which reads the driver id from it to build the
        // request.
        session = new SessionManager(getActivity());
        avgrating = view.findViewById(R.id.avgrating);
        ratedcount = view.findViewById(R.id.ratedcount);
        ratingBar = view.findViewById(R.id.ratingBar);
        getRatings();
        return view;
    }

    /**
     * Builds a GET request whose query carries the driver id as JSON, then queues it; the result
     * is handled in the listener below, not returned.
     */
    public void getRatings() {
        String url = "https://taxiservice.example/service-web/webservice.php?method=driverBookingList&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Ratings", response.toString());
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        JSONArray rides = response.getJSONArray("bookingList");
                        float sum = 0;
                        int rated = 0;
                        // A ride whose rating is missing or not a number is skipped: optString
                        // gives an empty string for a missing key, parseFloat throws, and neither
                        // sum nor count moves. With ratings 4 and none, sum is 4 and rated is 1.
                        for (int i = 0; i < rides.length(); i++) {
                            String rating = rides.getJSONObject(i).optString("rating");
                            try {
                                sum += Float.parseFloat(rating);
                                rated++;
                            } catch (NumberFormatException e) {
                                // Not rated yet.
                            }
                        }
                        // With no rated ride the average is 0 instead of 0/0, which would be NaN;
                        // in the example above, 4/1 shows as 4.0.
                        float average = rated == 0 ? 0 : sum / rated;
                        ratingBar.setRating(average);
                        avgrating.setText(String.format(Locale.US, "%.1f", average));
                        ratedcount.setText(rated + " rated rides");
                    } else {
                        Toast.makeText(getActivity(), response.getString("err_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key or a non-array booking list lands here and is only logged, so
                    // the views keep what they showed.
                    Log.d("Ratings", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Ratings", "Error: " + error.getMessage());
                // Only timeouts and lost connections are told to the driver; other failures are
                // only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 50 s timeout and one retry; Volley grows the timeout by the multiplier on retry, so the
        // second try waits 100 s.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request, url);
    }
}
