/*
 * Signs a driver in and then loads that driver's profile before opening the dashboard. onCreate
 * asks Firebase for a messaging token in the background and stores it in the SessionManager. The
 * login button checks that both fields are non-empty and calls logIn, which posts the credentials
 * together with that token. A successful login stores the driver and vehicle identifiers in the
 * session and chains into getDetails. getDetails builds its GET from the stored driver id and, on
 * success, stores the profile fields and starts DashBoard. The shared pDialog field holds the
 * progress dialog of the most recent request, and each response or error handler dismisses it.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.DataPostRequest;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Each request method reassigns this field, so a callback dismisses whichever dialog was
     * created last, not necessarily the one its own request showed.
     */
    ProgressDialog pDialog;
    Button loginButton;
    EditText editUser, editpassword;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(LoginActivity.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token arrives asynchronously, while logIn reads session.getFCMId() only when the
        // button is clicked. A login sent before this callback runs therefore carries whatever
        // value the session held before.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure nothing is stored and the exception is only logged, so any
                        // token already in the session stays in place.
                        if (!task.isSuccessful()) {
                            Log.d("32wfegh1", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
                        session.setFCMId(token);
                        Log.d("32wfegh", token);
                    }
                });
        editUser = findViewById(R.id.UserName);

        editpassword = findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked. A username of a single space has length 1 and goes on
                // to logIn.
                if (editUser.getText().length() == 0) {
                    editUser.setError("Enter Username");
                } else if (editpassword.getText().length() == 0) {
                    editpassword.setError("Enter Password");
                } else {
                    logIn();
                }


            }
        });


    }

    public void logIn() {
        Log.d("Arlo", "Signin");
        // The credentials go in the body of a POST, not in the URL.
        String url = "https://ride-backend.example/service-web/webservice.php?method=getDriverLoginDetails";
        // JSONObject.quote wraps each field in quotes and escapes it, so a password containing a
        // double quote is sent with that quote escaped and the JSON stays intact. The fcm id is
        // placed between literal quotes exactly as the session returns it.
        String data = "{\"user_id\":" + JSONObject.quote(editUser.getText().toString()) + ", \"password\":"
                + JSONObject.quote(editpassword.getText().toString())
                + ", \"device_token\":\"\", \"device_type\":\"android\", \"fcm_id\":\"" + session.getFCMId() + "\"}";

        // The fixed URL here contains no spaces, so this leaves it unchanged; the request body is
        // not touched.
        url = url.contains(" ") ? url.replace(" ", "%20") : url;

        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setTitle("Verifying Credentials.");
        pDialog.setMessage("Please wait...");
        pDialog.show();


        JsonObjectRequest request = new DataPostRequest(url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Arlo", response.toString());
                String jsonResponse = response.toString();
                Log.d("Arlo", jsonResponse);
                // The dialog is dismissed before parsing because getDetails overwrites pDialog
                // with a new dialog, and this one would otherwise stay on screen.
                pDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    // Android's org.json getString turns a boolean true into "true", so a JSON
                    // boolean and the string in any letter case both count as success. If the key
                    // is missing, getString throws and control goes to the catch below.
                    String status = json.getString("success");
                    if (status.equalsIgnoreCase("true")) {
                        // All five values are read before any session setter runs. If one key is
                        // missing, the method throws before setLogin or any other setter is
                        // called, and the session is left as it was.
                        String driverfetchId = json.getString("driver_id");
                        String vehicleId = json.getString("vehicle_id");
                        String vehicleTypeID = json.getString("vehicle_category_id");
                        String rideinCate= json.getString("ridein_category");
                        String vehicleTypeIcon = json.getString("vehicle_category_img");
                        Log.d("BramProfile", driverfetchId);
                        session.setLogin();
                        session.setUserID(driverfetchId);
                        // the session keeps the vehicle category in its otp slot and the vehicle id in its recharge mode slot
                        session.setOtp(vehicleTypeID);
                        session.setUserRechargeMode(vehicleId);
                        session.setVehicleIcon(vehicleTypeIcon);
                        session.setRidingCategory(rideinCate);

                        Log.d("BramProfile", session.getOtp());

                        // The profile request depends on setUserID above having stored driver_id,
                        // because getDetails builds its URL from session.getUserID().
                        getDetails();

                    } else {
                        // A rejected login shows the server's err_msg. If that key is also
                        // missing, the catch only logs the exception and the user sees nothing.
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
                // Only timeouts and lost connections are reported to the user. Other Volley
                // errors, such as an HTTP error status, only close the dialog and write to the
                // log.
                Log.d("Bram", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This uses Volley's DefaultRetryPolicy. The first attempt waits 50000 ms and one retry is
        // allowed; with a multiplier of 1.0, the retry's timeout becomes 50000 + 50000 × 1.0 =
        // 100000 ms.
        request.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(request, url);
    }

    /**
     * Sends the category held in the session's otp slot as the driver's vehicle category, with the
     * data JSON in the query string of a GET. On success it copies that value into the otp key
     * slot and opens DashBoard.
     */
    private void setVehicleCategory() {
        Log.d("Arlo", "Signin");
        String url = "https://ride-backend.example/service-web/webservice.php?method=driverChangeVehicleType"
                + "&data={\"driver_id\":\"" + session.getUserID() + "\", \"vehicle_category_id\":\""
                + session.getOtp() + "\"}";

        Log.d("Arlo", url);
        // The data JSON contains ", " after the driver id, so that space becomes %20 here. Quotes
        // and braces are left as they are by this line.
        url = url.contains(" ") ? url.replace(" ", "%20") : url;

        pDialog = new ProgressDialog(LoginActivity.this);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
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
                                // The copy happens only after the server confirms. The otp key
                                // slot therefore holds the last category the server accepted, even
                                // if the otp slot has since been set to a newer one.
                                session.setOtpKey(session.getOtp());
                                Log.d("VEH",session.getOtpKey());
                                Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                                startActivity(intent);

                            } else {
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
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(request, url);
    }

    /**
     * Fetches the profile for the driver id in the session using a GET, with the data JSON in the
     * query string. It stores the returned fields through the session setters and then starts
     * DashBoard. logIn calls it after a successful login.
     */
    public void getDetails() {

        String url = "https://ride-backend.example/service-web/webservice.php?method=getDriverProfile"
                + "&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        Log.d("Bram", url);

        // This replaces pDialog. logIn has already dismissed its own dialog before calling here.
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
                        // Every field is read from driverProf before any setter runs. One missing
                        // key, for example vehicle_no, throws to the catch, leaves the session
                        // unchanged and keeps the user on the login screen.
                        JSONObject details = json.getJSONObject("driverProf");
                        String driverName = details.getString("name");

                        String image = details.getString("driver_image");

                        String email = details.getString("email");
                        String mobile = details.getString("mobile");
                        String address = details.getString("address");

                        String vehicleID = details.getString("vehicle_id");
                        String vehicleName = details.getString("vehicle_name");
                        String vehicleTypeId = details.getString("vehicle_type");
                        String vehicleImage = details.getString("vehicle_image");
                        String vehicleNo = details.getString("vehicle_no");
                        String vehicleCatId = details.getString("vehicle_category_id");


                        Log.d("Bram", " " + driverName + " ");
                        session.setDisplayName(driverName);
                        session.setImgUrl(image);
                        session.setEmail(email);
                        session.setPhone(mobile);
                        session.setShippingcountry(address);
                        session.setVehicleID(vehicleID);
                        // vehicle details are stored in the session's billing slots
                        session.setBilllastANme(vehicleName);
                        session.setBillEmaile(vehicleTypeId);
                        session.setBillPhone(vehicleImage);
                        session.setBillPostCode(vehicleNo);
                        session.setBillFirstANme(vehicleCatId);


                       // DashBoard is started only here, after both the login and the profile
                       // fetch have succeeded.
                       Intent intent = new Intent(getApplicationContext(), DashBoard.class);

                        startActivity(intent);

                    } else {
                        String msg = json.getString("err_msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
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

        request.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(request, url);
    }

    /**
     * Back launches the home-screen intent in a new task instead of calling the default behaviour,
     * so this activity is not finished by the back key.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
