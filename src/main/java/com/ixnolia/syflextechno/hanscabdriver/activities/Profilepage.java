/*
 * Shows the signed-in driver's profile, lets the driver change the password, and links to the
 * profile-editing and licence-editing screens. onCreate wires the buttons and then calls
 * getDetails. getDetails fetches the profile for the session's driver id, stores the fields in the
 * SessionManager, and fills the name, phone, email and address fields from the session. updatePwd
 * posts the old, new and confirmation passwords and shows the server's message in a toast. Both
 * requests share the pDialog field and dismiss it on a response or an error.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.DataPostRequest;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import org.json.JSONObject;

public class Profilepage extends AppCompatActivity {

    ProgressDialog pDialog;
    Button updatepwd;
    SessionManager session;
    EditText namee, phone, email, address, oldp, newp, confirp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilepage);
        getSupportActionBar().hide();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(Profilepage.this);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // onBackPressed is not overridden in this class, so this runs the activity's
                // default back handling.
                onBackPressed();
            }
        });

        ImageView editprofile = findViewById(R.id.editprofile);
        editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UpdateProfile.class);
                startActivity(intent);

            }
        });

        final Button updatediver = findViewById(R.id.updateDrivinglicense);
        updatediver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UpdateLicense.class);

                startActivity(intent);

            }
        });
        namee = findViewById(R.id.UserName);
        phone = findViewById(R.id.phone_number);
        email = findViewById(R.id.mailId);
        address = findViewById(R.id.address);
        oldp = findViewById(R.id.oldPassword);
        newp = findViewById(R.id.newPassword);
        confirp = findViewById(R.id.confirmPassword);
        updatepwd = findViewById(R.id.buttonUpdate);

        updatepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the old password is required. An empty new password with an empty
                // confirmation counts as a match, so that pair still reaches updatePwd.
                if (oldp.getText().length() == 0) {
                    oldp.setError("Enter current password");
                } else if (!(newp.getText().toString()).equals(confirp.getText().toString())) {
                    // When the two differ, for example abc and abd, both fields are marked and no
                    // request is sent.
                    newp.setError("Didnt match");
                    confirp.setError("Didnt match");
                } else {
                    updatePwd();
                }

            }
        });

        // This runs only from onCreate. Returning to an existing instance from UpdateProfile
        // therefore does not refetch the shown values.
        getDetails();
    }


    /**
     * Makes the same profile request as LoginActivity.getDetails, but fills the form instead of
     * opening DashBoard. A response whose success is not true closes the dialog and shows nothing
     * else.
     */
    public void getDetails() {

        String url = "https://ride-backend.example/service-web/webservice.php?method=getDriverProfile"
                + "&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        Log.d("Bram", url);

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Getting Profile Details");
        pDialog.setMessage("Please wait...");
        pDialog.show();


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Bram", response.toString());
                String jsonResponse = response.toString();

                pDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    String status = json.getString("success");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject details = json.getJSONObject("driverProf");
                        String driverName = details.getString("name");

                        String image = details.getString("driver_image");

                        String emai = details.getString("email");
                        String pho = details.getString("mobile");
                        String addres = details.getString("address");

                        // These two values are not stored, but a missing licence key still throws
                        // here. That skips every setter and form field below.
                        details.getString("driving_licence_no");
                        details.getString("driving_licence_exp_date");

                        String vehicleID = details.getString("vehicle_id");
                        String vehicleName = details.getString("vehicle_name");
                        String vehicleType = details.getString("vehicle_type");
                        String vehicleImg = details.getString("vehicle_image");
                        String vehicleNo = details.getString("vehicle_no");
                        String vehicleCat = details.getString("vehicle_category_id");


                        Log.d("Bram", " " + driverName + " ");
                        session.setDisplayName(driverName);
                        session.setImgUrl(image);
                        session.setEmail(emai);
                        session.setPhone(pho);
                        session.setShippingcountry(addres);
                        session.setVehicleID(vehicleID);
                        // vehicle details are stored in the session's billing slots
                        session.setBilllastANme(vehicleName);
                        session.setBillEmaile(vehicleType);
                        session.setBillPhone(vehicleImg);
                        session.setBillPostCode(vehicleNo);
                        session.setBillFirstANme(vehicleCat);

                        // The form is filled through the session getters just written rather than
                        // from the local strings, so it shows whatever the session returns for
                        // those slots.
                        namee.setText(session.getDisplayName());
                        phone.setText(session.getPhone());
                        email.setText(session.getEmail());
                        address.setText(session.getShippingcountry());


                    }

                } catch (Exception e) {
                    Log.d("Bram", "bram Error" + e.toString());
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Bram", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With Volley's DefaultRetryPolicy, the first attempt waits 50000 ms and one retry is
        // allowed, with a timeout of 50000 + 50000 × 1.0 = 100000 ms.
        request.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(request, url);
    }

    /**
     * Sends the session's driver id and the three passwords. The server's success_msg or err_msg
     * appears as a toast, and the fields keep their text in both cases.
     */
    public void updatePwd() {
        Log.d("Arlo", "Signin");
        // The passwords go in the body of a POST, not in the URL.
        String url = "https://ride-backend.example/service-web/webservice.php?method=changeDriverPassword";
        // The passwords pass through JSONObject.quote, so quotes and backslashes are escaped. The
        // driver id is placed between literal quotes exactly as the session returns it.
        String data = "{\"driver_id\":\"" + session.getUserID() + "\", \"old_password\":"
                + JSONObject.quote(oldp.getText().toString()) + ", \"new_password\":" + JSONObject.quote(newp.getText().toString())
                + ", \"confirm_password\":" + JSONObject.quote(confirp.getText().toString()) + "}";

        // The fixed URL contains no spaces, so this leaves it unchanged.
        url = url.contains(" ") ? url.replace(" ", "%20") : url;

        pDialog = new ProgressDialog(Profilepage.this);
        pDialog.setTitle("Verifying Credentials.");
        pDialog.setMessage("Please wait...");
        pDialog.show();


        JsonObjectRequest request = new DataPostRequest(url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Arlo", response.toString());
                String jsonResponse = response.toString();
                Log.d("Arlo", jsonResponse);
                pDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    String status = json.getString("success");
                    if (status.equalsIgnoreCase("true")) {
                        String successMsg = json.getString("success_msg");

                        Log.d("BramProfile", successMsg);
                        Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_SHORT).show();
                        Log.d("BramProfile", successMsg);

                    } else {
                        // If err_msg is also absent, getString throws and the catch below only
                        // logs the exception, with no toast.
                        String msg = json.getString("err_msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    Log.d("BramProfile", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Bram", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Other failures, such as an HTTP error status, only close the dialog and log, so
                // the user gets no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Uses the same policy as getDetails: 50000 ms for the first attempt, then one retry with
        // a timeout of 100000 ms.
        request.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(request, url);
    }
}
