/*
 * Profile edit screen for the logged-in driver. It fills the name, phone, email and address boxes
 * from SessionManager and checks them in order on submit. Only when all checks pass does it send
 * them, with the driver id, as a JSON string inside a Volley GET request. A progress dialog covers
 * the request; success opens Profilepage and closes this screen, while a server refusal or lost
 * connection shows a toast and leaves the form as it was.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {
    ProgressDialog pDialog;
    SessionManager session;
    EditText namee;
    EditText phone;

    EditText email;
    String emailpattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    EditText address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(this);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        namee = findViewById(R.id.UserName);
        phone = findViewById(R.id.phone_number);
        email = findViewById(R.id.mailId);

        address=findViewById(R.id.address);


        // Boxes start from the stored profile; the address box is filled from getShippingcountry.
        namee.setText(session.getDisplayName());
        phone.setText(session.getPhone());
        email.setText(session.getEmail());
        address.setText(session.getShippingcountry());

        Button submitDetails = findViewById(R.id.updateDriverdetails);
        submitDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure, which alone gets an error
                // mark; the phone check counts characters only, so it needs exactly 10.
                if (namee.getText().length() == 0) {
                    namee.setError("Enter name");
                } else if (phone.getText().length() != 10) {
                    phone.setError("phone number must be 10 digits");

                } else  if (!email.getText().toString().matches(emailpattern)){
                    email.setError("Invalid email");
                }
                else if(address.getText().length()==0)
                {
                    address.setError("enter address");
                }

                else {


                    updatesDetails();


                }
            }
        });
    }




    /**
     * Sends the JSON object as the data parameter of the URL, with the driver id taken from the
     * session.
     */
    public void updatesDetails() {

        // user-entered values are percent-encoded so they cannot alter the query string
        String url = "https://taxiservice.example/service-web/webservice.php?method=editDriverProfile&data={\"driver_id\":\""+session.getUserID()+"\",\"name\":\""+Uri.encode(namee.getText().toString())+"\",\"mobile\":\""+Uri.encode(phone.getText().toString())+"\",\"email\":\""+Uri.encode(email.getText().toString())+"\",\"address\":\""+Uri.encode(address.getText().toString())+"\"}";

        Log.d("Marvin", url);
        // The dialog stays up until the response or error listener dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Updating Profile Details");
        pDialog.setMessage("Please wait...");
        pDialog.show();


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("Marvin", response.toString());
                String jsonResponse = response.toString();
                pDialog.dismiss();


                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    // success is read as a string and compared ignoring case.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {


                        String result = jsonObject.getString("success_msg");



                        Toast.makeText(UpdateProfile.this, "" + result, Toast.LENGTH_SHORT).show();
                        // finish() closes the form, so Back from Profilepage does not return to
                        // it.
                        Intent i = new Intent(getApplicationContext(), Profilepage.class);
                        startActivity(i);
                        finish();




                    } else {
                        // A refusal from the server shows err_msg and keeps the form open for
                        // another try.
                        Toast.makeText(UpdateProfile.this, jsonObject.getString("err_msg"), Toast.LENGTH_SHORT).show();
                    }



                } catch (Exception e) {
                    // A missing key or unparsable body lands here; it is logged and the user sees
                    // no message.
                    Log.d("Marvin", "marvin Error" + e.toString());
                    pDialog.dismiss();

                }


            }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("Marvin", "Error: " + volleyError.getMessage());

                    // close the progress dialog
                    pDialog.dismiss();
                    // Only timeouts and missing connections get a toast; other failures are only
                    // logged.
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

                    }



                }
            }
        );

        // Each attempt may wait 50000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the queue shared through AppSingleton, with the URL passed as its
        // second argument.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest,url);



    }
}
