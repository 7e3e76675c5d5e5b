/*
 * The driver's main screen. A bottom tab bar swaps map, account, rating and more fragments into
 * one frame, and a toggle sets the driver online or offline through GET calls to a web service. A
 * dialog edits the driver's riding categories, and the app asks for location permission and then
 * schedules a background location job. While the screen is visible, a local broadcast with type
 * new_booking opens the ride request screen. The session, the field pDialog, the category string
 * rc and the category dialog are shared between the dialog, its request and the network callbacks.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.kayvannj.permission_utils.Func2;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppSingleton;
import com.ixnolia.syflextechno.hanscabdriver.extras.AppUtils;
import com.ixnolia.syflextechno.hanscabdriver.extras.ILocationConstants;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;
import com.ixnolia.syflextechno.hanscabdriver.fragment.AccountFragment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.MapFregment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.MoreFragment;
import com.ixnolia.syflextechno.hanscabdriver.fragment.RatingFragment;
import com.ixnolia.syflextechno.hanscabdriver.services.LocationService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements ILocationConstants to get PERMISSION_ACCESS_LOCATION_CODE, which askPermissions
 * passes to the permission library.
 */
public class DashBoard extends AppCompatActivity implements  ILocationConstants{

    /**
     * Set by the first Back press and cleared by a Handler three seconds later, so only a second
     * press inside that window leaves the screen.
     */
    private Boolean exit = false;
    /**
     * Each tab has a plain icon and a highlighted variant (the names ending in c), and exactly one
     * of the two is shown at a time.
     */
    ImageView vechname,driver, account, rating, more,morec,dricerc,accountc,ratingc;
    TextView drivertxt,accounttxt,ratingtxt,moretxt;
    ToggleButton tbt1;
    RideSession ridesession;
    RelativeLayout header;
    ProgressDialog pDialog;
    /**
     * Holds the comma-joined category ids built by the dialog's Done button, for example "1,3".
     * setRidingCat reads it, and it is cleared once the server accepts the change.
     */
    String rc;
    SessionManager session;
    ImageView gotoo;
    RelativeLayout out;
    /**
     * Kept as a field so the success callback in setRidingCat can close the dialog after the
     * server confirms.
     */
    Dialog dialogCategory;
    /**
     * Reused on every Done click and cleared first, so ids from earlier clicks never pile up.
     */
    ArrayList<String> ridecategory = new ArrayList<>();//Riding category list...

    /**
     * Both action names are added to the IntentFilter built in startBackgroundService.
     */
    public static final String JOB_STATE_CHANGED = "jobStateChanged";
    public static final String LOCATION_ACQUIRED = "locAcquired";

    boolean registered = false;
    boolean isServiceStarted = false;

    /**
     * Stays null until askPermissions runs; onRequestPermissionsResult forwards results to it only
     * when it is set.
     */
    private PermissionUtil.PermissionRequestObject mBothPermissionRequest;


    /**
     * Registered in onStart and unregistered in onStop, so a booking broadcast opens RideRequest
     * only while this screen is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects the intent to carry a notification_type extra. The match ignores case, and
            // any other type is ignored.
            if (intent.getExtras().getString("notification_type").equalsIgnoreCase("new_booking")) {
                Log.d("mopedig","DashBoard");
                Intent in=new Intent(getApplicationContext(),RideRequest.class);
                startActivity(in);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);

        ridesession = new RideSession(this);
        Log.d("sess", session.getOtp());

        tbt1 = findViewById(R.id.toggleButton);
        // When onClick runs the toggle has already flipped, so checked means the driver asked to
        // go online. The request callbacks flip it back if the server does not confirm.
        tbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbt1.isChecked()) {
                    DriverOnline();
                } else {
                    DriverOfline();
                }
            }
        });

        vechname = findViewById(R.id.vechname);
        driver = findViewById(R.id.driver);
        dricerc = findViewById(R.id.driverc);
        account = findViewById(R.id.account);
        accountc = findViewById(R.id.accountc);
        rating = findViewById(R.id.rating);
        ratingc = findViewById(R.id.ratingc);
        more = findViewById(R.id.more);
        morec = findViewById(R.id.moreclicked);

        drivertxt = findViewById(R.id.drivertext);
        accounttxt = findViewById(R.id.accountstext);
        ratingtxt = findViewById(R.id.ratingstext);
        moretxt = findViewById(R.id.moretext);

        header = findViewById(R.id.linear2);

        vechname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ytgfd",session.getRidingCategory());
                ChangeRidingCategory();
            }
        });
        gotoo = findViewById(R.id.gotoo);

        gotoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), Goto.class);
                startActivity(in);
            }
        });

        // Only restores the toggle from the stored status, with "loggedin" meaning checked. No
        // request is sent here, because setChecked does not fire the click listener.
        if (session.getDriverStatus().equalsIgnoreCase("loggedin")) {
            tbt1.setChecked(true);
        } else {
            tbt1.setChecked(false);
        }
        // Shows the map tab first. getlocst then asks for location permission or schedules the
        // location job.
        displaySelectedScreen();
        getlocst();

        drvrCl();

        // Loads the vehicle icon from the URL stored in the session into the same view that opens
        // the category dialog.
        Picasso.get().load(session.getVehicleIcon()).into(vechname);



    }

    /**
     * Sends rc inside a JSON object in the query string. For rc "1,3", data becomes
     * {"driver_id":"<id>", "ridein_category":"1,3"}. rc must already be set, because the method
     * reads the field and not a parameter.
     */
    public void setRidingCat(){

        String pathh = "https://rides.example/service-web/webservice.php?method=driverChangeVehicleType&data={\"driver_id\":\""+session.getUserID()+"\", \"ridein_category\":\""+rc+"\"}";

        // Only spaces are encoded here, such as the one after the comma in the JSON text.
        pathh = pathh.replace(" ", "%20");
        Log.d("Alex", pathh);

        // A new progress dialog is created for each call. Outside touches cannot dismiss it, so
        // every callback path has to dismiss it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                pathh, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                Log.d("Alex", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // getString throws if a key is missing. The catch below then only dismisses
                    // the progress dialog and leaves the category dialog open.
                    String success = jObj.getString("success");
                    if (success.equalsIgnoreCase("true")) {

                        String amsg = jObj.getString("success_msg");
                        // The session is updated only after the server reports success, so a
                        // failed call leaves the stored categories unchanged.
                        session.setRidingCategory(rc);
                        rc="";
                        pDialog.dismiss();
                        dialogCategory.dismiss();
                        Toast.makeText(DashBoard.this, amsg, Toast.LENGTH_SHORT).show();

                    } else {
                        pDialog.dismiss();
                        Toast.makeText(DashBoard.this, jObj.getString("err_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    Log.d("Alex","alex Error"+e.toString());
                    pDialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Every error closes the progress dialog, but only timeouts and missing
                // connections show a message. Other errors fail silently.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    pDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

                }

            }


        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The Volley policy set just above gives a 50-second timeout with the default retry count
        // and backoff. The request is queued with its URL as the tag.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, pathh);


    }

    /**
     * Builds a full-screen, cancelable dialog with three checkboxes. The stored category string
     * preselects them by substring: "default" or "1" checks city ride, "2" checks outstation and
     * "3" checks rental. For a stored "1,3", city ride and rental start checked.
     */
    public void ChangeRidingCategory(){
        dialogCategory = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialogCategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCategory.setContentView(R.layout.payment_layout);
        dialogCategory.setCancelable(true);
        dialogCategory.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCategory.setCanceledOnTouchOutside(true);
        final CheckBox cityride = dialogCategory.findViewById(R.id.cityride);
        final CheckBox rental = dialogCategory.findViewById(R.id.rental);
        final CheckBox outstation = dialogCategory.findViewById(R.id.outstation);

        Log.d("ofvv",session.getRidingCategory());

        if(session.getRidingCategory().contains("default")){
            cityride.setChecked(true);
        }
        if(session.getRidingCategory().contains("1")){
            cityride.setChecked(true);
        }
        if(session.getRidingCategory().contains("2")){
            outstation.setChecked(true);
        }
        if(session.getRidingCategory().contains("3")){
            rental.setChecked(true);
        }



        Button done = dialogCategory.findViewById(R.id.setcategory);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ridecategory.clear();

                // Ids are added in the fixed order 1, 2, 3, whatever order the boxes were ticked
                // in.
                if (cityride.isChecked()){
                    ridecategory.add("1");
                }
                if (outstation.isChecked()){
                    ridecategory.add("2");
                }
                if (rental.isChecked()){
                    ridecategory.add("3");
                }
                Log.d("erfvsx", String.valueOf(ridecategory));

                // ArrayList.toString gives text like "[1, 3]", and an empty list gives "[]". The
                // empty case is refused with a toast and sends no request.
                rc = String.valueOf(ridecategory);

                if (rc.equalsIgnoreCase("[]")) {
                    Toast.makeText(DashBoard.this, "Select atleast 1 riding category", Toast.LENGTH_SHORT).show();
                } else {
                    // Removing the brackets and spaces turns "[1, 3]" into "1,3", the format
                    // setRidingCat sends.
                    rc = rc.replace("[", "");
                    rc = rc.replace("]", "");
                    rc = rc.replace(" ", "");

                    setRidingCat();


                }



            }
        });

        // The close icon discards the selection without calling the server.
        ImageView cs = dialogCategory.findViewById(R.id.clodedialog);
        cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCategory.dismiss();
            }
        });
        dialogCategory.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer. Otherwise it follows the
        // press-twice-to-exit rule.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (exit) {
                // A second press inside the window opens the home screen instead of finishing, so
                // this activity stays in its task.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            } else {
                Toast.makeText(this, "Press Back again to Exit.",
                        Toast.LENGTH_SHORT).show();
                exit = true;
                // The Handler is created on the main thread, so the reset runs there after 3000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3 * 1000);

            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dash_board, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does the same as driverCli but takes no View, so onCreate can show the map tab at startup.
     */
    private void displaySelectedScreen() {
        drvrCl();
        header.setVisibility(View.VISIBLE);
        Fragment fragment = new MapFregment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    /**
     * Highlights the driver tab. hideShow first resets all four tabs, then the driver icon is
     * swapped for its highlighted variant and its label recolored.
     */
    public void drvrCl() {
        hideShow();
        driver.setVisibility(View.GONE);
        dricerc.setVisibility(View.VISIBLE);
        drivertxt.setTextColor(Color.parseColor("#FF7043"));

    }

    /**
     * The View parameter is unused. This tab keeps the header visible, while the other three tabs
     * hide it.
     */
    public void driverCli(View v) {
        drvrCl();
        header.setVisibility(View.VISIBLE);
        Fragment fragment = new MapFregment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    /**
     * Each tab commits a replace with a new fragment instance, so switching tabs never reuses the
     * previous fragment object.
     */
    public void cliAccounts(View view) {
        hideShow();
        account.setVisibility(View.GONE);
        accountc.setVisibility(View.VISIBLE);
        accounttxt.setTextColor(Color.parseColor("#FF7043"));
        header.setVisibility(View.GONE);
        Fragment fragment = new AccountFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    public void cliRatings(View v) {
        hideShow();


        rating.setVisibility(View.GONE);
        ratingc.setVisibility(View.VISIBLE);
        ratingtxt.setTextColor(Color.parseColor("#FF7043"));
        header.setVisibility(View.GONE);
        Fragment fragment = new RatingFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    public void moreCli(View v) {
        hideShow();
        more.setVisibility(View.GONE);
        morec.setVisibility(View.VISIBLE);
        moretxt.setTextColor(Color.parseColor("#FF7043"));
        header.setVisibility(View.GONE);
        Fragment fragment = new MoreFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    /**
     * Returns all four tabs to their plain icon and muted label color. It must run before one tab
     * is highlighted, or two tabs would look selected.
     */
    public void hideShow() {
        driver.setVisibility(View.VISIBLE);
        dricerc.setVisibility(View.GONE);
        account.setVisibility(View.VISIBLE);
        accountc.setVisibility(View.GONE);
        rating.setVisibility(View.VISIBLE);
        ratingc.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);
        morec.setVisibility(View.GONE);

        drivertxt.setTextColor(Color.parseColor("#B2B2B2"));
        accounttxt.setTextColor(Color.parseColor("#B2B2B2"));
        ratingtxt.setTextColor(Color.parseColor("#B2B2B2"));
        moretxt.setTextColor(Color.parseColor("#B2B2B2"));

    }

    /**
     * Marks the driver online on the server. On success the toggle stays checked, "loggedin" is
     * stored (the value onCreate checks), and getlocst runs again. Any refusal, parse error or
     * network error turns the toggle back off.
     */
    public void DriverOnline() {
        Log.d("Sam", "Signin");
        String pathh = "https://rides.example/service-web/webservice.php?method=setDriverOnline&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        Log.d("Sam",pathh);

        pathh = pathh.replace(" ", "%20");

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Setting Driver Status");
        pDialog.setMessage("Please wait...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                pathh, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                Log.d("Sam", response.toString());
                String ress = response.toString();
                Log.d("Sam", ress);
                // The progress dialog is dismissed before parsing, so it closes for any response
                // that arrives.
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(ress);
                    String success = jObj.getString("success");
                    if (success.equalsIgnoreCase("true")) {

                        // The success branch needs a driverStatus key. If the key is missing,
                        // getString throws and the catch unchecks the toggle even though the
                        // server reported success.
                        String amsg = jObj.getString("driverStatus");
                        tbt1.setChecked(true);
                        session.setDriverStatus("loggedin");

                        // Going online repeats the permission check and schedules the location
                        // job.
                        getlocst();


                    } else {
                        String amsg = jObj.getString("err_msg");
                        tbt1.setChecked(false);
                        Toast.makeText(getApplicationContext(), amsg, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {


                    pDialog.dismiss();
                    tbt1.setChecked(false);

                    Log.d("AlexProfile", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Because the server did not confirm, the toggle is put back to offline whatever
                // kind of error occurred.
                tbt1.setChecked(false);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

                }

            }


        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, pathh);


    }

    /**
     * Mirrors DriverOnline for going offline. Success stores "loggedout", and any refusal, parse
     * error or network error puts the toggle back on.
     */
    public void DriverOfline() {
        Log.d("Sam", "Signin");
        String pathh = "https://rides.example/service-web/webservice.php?method=setDriverOffline&data={\"driver_id\":\"" + session.getUserID() + "\"}";
        Log.d("Sam",pathh);

        pathh = pathh.replace(" ", "%20");

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Setting Driver Status");
        pDialog.setMessage("Please wait...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                pathh, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                Log.d("Sam", response.toString());
                String ress = response.toString();
                Log.d("Sam", ress);
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(ress);
                    String success = jObj.getString("success");
                    if (success.equalsIgnoreCase("true")) {

                        String amsg = jObj.getString("driverStatus");
                        tbt1.setChecked(false);
                        session.setDriverStatus("loggedout");


                    } else {
                        String amsg = jObj.getString("err_msg");
                        tbt1.setChecked(true);
                        Toast.makeText(getApplicationContext(), amsg, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {


                    pDialog.dismiss();
                    tbt1.setChecked(true);

                    Log.d("AlexProfile", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Alex", "Error: " + error.getMessage());
                pDialog.dismiss();
                tbt1.setChecked(true);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

                }

            }


        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq, pathh);


    }


    /**
     * Delegates to startBackgroundService, which does the job scheduling.
     */
    private void startLocationService() {

        startBackgroundService();

    }


    private void stopBackgroundService() {

        boolean isServiceStarted = getSharedPreferences("track", MODE_PRIVATE).getBoolean("isServiceStarted", false);

        if (isServiceStarted){
            Log.d("registered", " on stop service");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent("actionStopJob");
            }


        }

    }


    /**
     * Schedules LocationService under fixed job id 112. Scheduling the same id again replaces the
     * pending job, so repeated calls from getlocst do not stack jobs. The job persists across
     * reboots and needs some network connection.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startBackgroundService() {

        if (!registered) {
            final IntentFilter jobFilter = new IntentFilter();
            jobFilter.addAction(JOB_STATE_CHANGED);
            jobFilter.addAction(LOCATION_ACQUIRED);
        }

        // JobScheduler exists from API 21, which is why the method carries the Lollipop
        // annotation.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(this, LocationService.class);
        JobInfo.Builder builder = new JobInfo.Builder(112, componentName)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);


        JobInfo myJobInfo = builder.build();

        jobScheduler.schedule(myJobInfo);
    }


    /**
     * When AppUtils.hasM() is true and either coarse or fine location is not granted, permission
     * is requested first. Otherwise the job is scheduled at once.
     */
    public void getlocst() {

        if (AppUtils.hasM() && (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            askPermissions();
        } else {

            startLocationService();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver listens only for local broadcasts with action "MyData" sent inside this
        // app.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering in onStop matches the registration in onStart, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Requests both location permissions together. The callback schedules the job only when both
     * results are granted, and anything else, including a short result array, shows the
     * permission-denied toast.
     */
    public void askPermissions() {

        mBothPermissionRequest = PermissionUtil.with(this)
                .request(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
                .onResult(new Func2() {
                    @Override
                    protected void call(int requestCode, String[] permissions, int[] results) {

                        if (results.length > 1 && results[0] == PackageManager.PERMISSION_GRANTED
                                && results[1] == PackageManager.PERMISSION_GRANTED) {
                            // Both Permissions granted
                            startLocationService();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .ask(PERMISSION_ACCESS_LOCATION_CODE);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The library object handles the result and runs the askPermissions callback. It is
        // skipped while no request has been made.
        if (mBothPermissionRequest != null)
            mBothPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
