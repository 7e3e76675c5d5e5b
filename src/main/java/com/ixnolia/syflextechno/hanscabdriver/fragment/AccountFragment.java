/*
 * Builds a driver account summary screen. When the view is created it wires two links to other
 * activities and sends three independent GET requests through a shared Volley queue: one each for
 * wallet balance, amount received by wallet and cash collected. Each request embeds the session's
 * getUserRechargeMode() value as vehicle_id in a JSON query parameter. Each listener writes the
 * returned figure into its own label with "Rs. " in front, or toasts the server's err_msg. The
 * session field must be set before any fetch runs, and only the wallet balance fetch drives the
 * progress dialog.
 */
package com.ixnolia.syflextechno.hanscabdriver.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixnolia.syflextechno.hanscabdriver.activities.AcceptedJob;
import com.ixnolia.syflextechno.hanscabdriver.activities.WalletHistory;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import org.json.JSONObject;

public class AccountFragment extends Fragment {
    /**
     * walbal, amtrecvdinwalt and cashcollected are value labels filled by the three fetches, while
     * viewwal and ridehistory are links that open other activities.
     */
    TextView walbal, viewwal;
    TextView amtrecvdinwalt;
    TextView cashcollected;
    TextView ridehistory;
    /**
     * Each fetch reads the vehicle id from this session when it builds its URL.
     */
    SessionManager session;
    /**
     * Only getWalba assigns and shows this dialog, and its success and error callbacks both
     * dismiss it.
     */
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account,container,false);

        // Created before the fetches at the end of this method, because each of them calls
        // session.getUserRechargeMode() right away.
        session = new SessionManager(getActivity());

        walbal = view.findViewById(R.id.walbal);
        amtrecvdinwalt =  view.findViewById(R.id.amtrecvdinwalt);
        cashcollected= view.findViewById(R.id.cashcollected);
        viewwal=view.findViewById(R.id.viewwal);
        // Tapping the wallet link opens WalletHistory with no extras attached.
        viewwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WalletHistory.class);
                startActivity(intent);
            }
        });
        // The field is named ridehistory but is bound to the viewhistory id, and a tap opens
        // AcceptedJob.
        ridehistory=view.findViewById(R.id.viewhistory);
        ridehistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AcceptedJob.class);
                startActivity(intent);
            }
        });
        // The three fetches are queued back to back without waiting and their responses may arrive
        // in any order. Each one touches only its own label, so the order of these calls has no
        // effect. They run again every time the view is recreated.
        getWalba();
        getWaltrecievedamt();
        getCashcollected();
        return view;
    }

    /**
     * Fetches the wallet balance and shows a blocking progress dialog while the request is in
     * flight.
     */
    public void getWalba(){

        Log.d("Amit", "Signin");

        // The id is inserted unencoded inside a JSON object in the query, so an id of 17 yields
        // data={"vehicle_id":"17"}.
        String url = "https://taxiapp.example/service-web/webservice.php?method=vehicleWalletBalance&data={\"vehicle_id\":\"" + session.getUserRechargeMode() + "\"}";

        Log.d("Amit", url);

        // Only spaces are percent-encoded here: an id of "AB 12" becomes "AB%2012", while braces
        // and quotes are sent as they are.
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }
            // The dialog is shown before the request is queued and stays up until one of the two
            // callbacks dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setTitle("Loading details");
            pDialog.setMessage("Please wait");
            pDialog.show();
            // With the retry policy set below (50000 ms, one retry, multiplier 1.0), Volley first
            // waits 50 s. It then retries once with the timeout grown by 50000 × 1.0 to 100 s, so
            // onErrorResponse can fire about 150 s after queueing.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Amit", response.toString());

                            String responseString = response.toString();

                            Log.d("Amit", responseString);
                            pDialog.dismiss();

                            try {

                                // Re-parsing the response string gives an object with the same
                                // content. If success is missing, getString throws, control lands
                                // in the catch and the label keeps its layout text.
                                JSONObject jsonObj = new JSONObject(responseString);
                                String success = jsonObj.getString("success");
                                // getString turns a JSON boolean true into "true", so this
                                // case-insensitive check accepts either a boolean or a string
                                // value.
                                if (success.equalsIgnoreCase("true")) {
                                   String wal = jsonObj.getString("wallet_balance");
                                   walbal.setText("Rs. "+wal);

                                } else {
                                    // On failure the server is expected to send err_msg; if it is
                                    // absent, getString throws and no toast appears.
                                    String err = jsonObj.getString("err_msg");
                                    Toast.makeText(getActivity(),err, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                pDialog.dismiss();
                                // Parse failures are only logged, so the user sees no message.
                                Log.d("MohanProfile", e.toString());

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Mohan", "Error: " + error.getMessage());
                    pDialog.dismiss();
                    // A toast appears only for a timeout or missing connectivity, and only while
                    // the fragment is attached; other Volley errors are only logged.
                    if(isAdded() && (error instanceof TimeoutError || error instanceof NoConnectionError)){
                        Toast.makeText(getActivity(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        /***
         * Following code to avoid request timeout due to slower connectivity
         * and also assign additional retry limit to request
         */
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
                1.0f));

        // add the request object to the queue to be executed
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request, url);
    }

    /**
     * Uses the same request shape, retry policy and queue as getWalba, but reads
     * amountReceiveInWallet into amtrecvdinwalt and shows no progress dialog.
     */
    public void getWaltrecievedamt(){

        Log.d("Amit", "Signin");

        String url = "https://taxiapp.example/service-web/webservice.php?method=vehicleAmountReceiveByWallet&data={\"vehicle_id\":\"" + session.getUserRechargeMode() + "\"}";

        Log.d("Amit", url);
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Amit", response.toString());

                        String responseString = response.toString();

                        Log.d("Amit", responseString);


                        try {

                            JSONObject jsonObj = new JSONObject(responseString);
                            String success = jsonObj.getString("success");
                            // The same success check as in getWalba applies, so a boolean true or
                            // any casing of "true" selects this branch.
                            if (success.equalsIgnoreCase("true")) {
                                String wal = jsonObj.getString("amountReceiveInWallet");
                                amtrecvdinwalt.setText("Rs. "+wal);

                            } else {
                                String err = jsonObj.getString("err_msg");
                                Toast.makeText(getActivity(),err, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            // A success response without amountReceiveInWallet throws in getString
                            // and ends up here, leaving the label as it was.
                            Log.d("MohanProfile", e.toString());

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Mohan", "Error: " + error.getMessage());
                // As in getWalba, only a timeout or no connection reaches the user, and only while
                // the fragment is attached.
                if(isAdded() && (error instanceof TimeoutError || error instanceof NoConnectionError)){
                    Toast.makeText(getActivity(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        /***
         * Following code to avoid request timeout due to slower connectivity
         * and also assign additional retry limit to request
         */
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
                1.0f));

        // add the request object to the queue to be executed
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request, url);
    }

    /**
     * Matches getWaltrecievedamt for the cash total, reading amountReceiveInCash into
     * cashcollected.
     */
    public void getCashcollected(){

        Log.d("Amit", "Signin");

        String url = "https://taxiapp.example/service-web/webservice.php?method=vehicleAmountReceiveByCash&data={\"vehicle_id\":\"" + session.getUserRechargeMode() + "\"}";

        Log.d("Amit", url);
        // Only spaces are escaped, following the same rule as the other two fetches.
        if (url.contains(" ")) {
            url = url.replace(" ", "%20");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Amit", response.toString());

                        String responseString = response.toString();

                        Log.d("Amit", responseString);


                        try {

                            JSONObject jsonObj = new JSONObject(responseString);
                            String success = jsonObj.getString("success");
                            // Either a boolean true or any casing of the string "true" selects the
                            // success branch.
                            if (success.equalsIgnoreCase("true")) {
                                String wal = jsonObj.getString("amountReceiveInCash");
                                cashcollected.setText("Rs. "+wal);

                            } else {
                                String err = jsonObj.getString("err_msg");
                                Toast.makeText(getActivity(),err, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            // A missing amountReceiveInCash or success key ends up here and is
                            // only logged.
                            Log.d("MohanProfile", e.toString());

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Mohan", "Error: " + error.getMessage());
                // A response from any other error type, such as a server error, leaves the cash
                // label unchanged and shows nothing.
                if(isAdded() && (error instanceof TimeoutError || error instanceof NoConnectionError)){
                    Toast.makeText(getActivity(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        /***
         * Following code to avoid request timeout due to slower connectivity
         * and also assign additional retry limit to request
         */
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
                1.0f));

        // add the request object to the queue to be executed
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request, url);
    }


}
