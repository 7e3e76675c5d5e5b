/*
 * Entry screen that decides where the driver app opens. When launched with intent extras, it
 * copies a notification's ride details into RideSession and routes on the notification type.
 * Without extras it plays the logo animation and, after a delay, asks for fine and coarse location
 * through PermissionUtils. The permission outcome arrives through the PermissionResultCallback
 * methods: a full grant routes by SessionManager login and the stored ride stage, and every other
 * outcome closes the screen. RideSession is the state shared between these paths: the extras
 * branch writes it and the grant handler reads it.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.FirebaseApp;
import com.ixnolia.syflextechno.hanscabdriver.PermissionUtils;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.extras.SessionManager;

import java.util.ArrayList;

/**
 * Gets permission results both as the platform callback and as the PermissionUtils callback; the
 * platform one only forwards to permissionUtils.
 */
public class SplashScreen extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionUtils.PermissionResultCallback {


    /**
     * Delay in milliseconds (2000, two seconds) between showing the animated logo and asking for
     * location permission.
     */
    private static int SPLASH_TIME_OUT=2000;
    public boolean isPermissionGranted;

    ImageView logo,bottom;

    PermissionUtils permissionUtils;
    /**
     * Filled just before each prompt with the two location permissions; as a field, every delayed
     * prompt appends to this same list.
     */
    ArrayList<String> permissions=new ArrayList<>();
    /**
     * Ride and notification fields that the routing reads and writes; loginsession below only
     * answers whether a driver is logged in.
     */
    RideSession session;

    SessionManager loginsession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar; with the action bar hidden below, the splash layout fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        // Firebase is initialised before any routing below starts another screen.
        FirebaseApp.initializeApp(this);

        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both sessions must exist before the extras branch, which writes ride data, and before
        // PermissionGranted, which reads it.
        session = new RideSession(SplashScreen.this);
        loginsession = new SessionManager(SplashScreen.this);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the screen is off, a full wake lock turns it on and a partial lock keeps the CPU
        // running; each releases itself after 10 000 ms, and ON_AFTER_RELEASE keeps the screen on
        // a little longer after that.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        PowerManager.WakeLock screenLock;
        PowerManager.WakeLock cpuLock;
        if(isScreenOn==false)
        {
            screenLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            screenLock.acquire(10*1000L /*10 seconds*/);
            cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            cpuLock.acquire(10*1000L /*10 seconds*/);
        }
        permissionUtils = new PermissionUtils(SplashScreen.this);
        try {
            // Clears every notification this app is showing; a failure is only logged so startup
            // goes on.
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        } catch (Exception e) {
            Log.d("noticancel", String.valueOf(e));
        }

        // Extras mean the launch carried data, such as a notification's fields; without them the
        // plain splash path in the final else runs.
        if (getIntent().getExtras() != null) {

            Log.d("NotificationTag", "1");
            Log.d("NotificationTag", String.valueOf(getIntent().getExtras()));
            Log.d("NotificationTag", String.valueOf(getIntent().getExtras().keySet()));
            // Only the notification_type key, or when it is absent the first key visited, leads to
            // routing.
            for (String key : getIntent().getExtras().keySet()) {
                Log.i("reached", "here 1");
                Log.d("NotificationTag", "2");
                if (key.equals("notification_type")) {


                    Object value = getIntent().getExtras().get(key);

                    // The type is stored before the ride fields, so the routing below still works
                    // if copying them fails.
                    session.setNotificationType(String.valueOf(value));
                    Log.d("FCMService2", key + "____" + value);

                    try{




                        // Bundle.get returns null for a missing key, so its toString throws; the
                        // catch logs it, keeping fields set before that key and skipping every
                        // later one, including the Normal ride type and the request status.
                        session.setCustomerName(getIntent().getExtras().get("customer_name").toString());
                        session.setCustomerPhone(getIntent().getExtras().get("customer_phone").toString());
                        session.setRideId(getIntent().getExtras().get("booking_id").toString());
                        session.setTravelDistance(getIntent().getExtras().get("travel_distance").toString());
                        session.setDrLn(getIntent().getExtras().get("drop_location_long").toString());
                        session.setDrLt(getIntent().getExtras().get("drop_location_lat").toString());
                        session.setPkLn(getIntent().getExtras().get("pick_location_long").toString());
                        session.setPkLt(getIntent().getExtras().get("pick_location_lat").toString());
                        session.setPickAddress(getIntent().getExtras().get("pick_location").toString());
                        session.setDropAddress(getIntent().getExtras().get("drop_location").toString());
                        session.setRideType("Normal");
                        session.setRideRequestStatus("oneriderequest");
                    }
                    catch (Exception e)
                    {
                        Log.d("qasdc1", String.valueOf(e));
                    }



                    // Echoes the stored ride fields; when the copy above stopped early, the later
                    // ones show whatever RideSession held before.
                    Log.d("olaskdif", session.getRideType());
                    Log.d("olaskdif", session.getRideId());
                    Log.d("olaskdif", session.getPackageHours());
                    Log.d("olaskdif", session.getCustomerName());
                    Log.d("olaskdif", session.getCustomerPhone());
                    Log.d("olaskdif", session.getTravelDistance());
                    Log.d("olaskdif", session.getPkLt());
                    Log.d("olaskdif", session.getPkLn());
                    Log.d("olaskdif", session.getDrLt());
                    Log.d("olaskdif", session.getDrLn());
                    Log.d("olaskdif", session.getPickAddress());
                    Log.d("olaskdif", session.getDropAddress());



        // Routes on the type just stored: new_booking opens RideRequest, cancel_ride and default
        // open DashBoard, and any other type falls back to the delayed permission flow; each
        // finish() takes the splash off the back stack.
        if (session.getNotificationType().equalsIgnoreCase("new_booking")) {
            Log.i("reached", "here 3");

            Log.d("mopedig", "SplashScreen");
            startActivity(new Intent(getApplicationContext(), RideRequest.class));
            finish();

        } else if (session.getNotificationType().equalsIgnoreCase("cancel_ride")) {
            startActivity(new Intent(getApplicationContext(), DashBoard.class));
            finish();

        }
        else
        if (session.getNotificationType().equalsIgnoreCase("default")) {
            startActivity(new Intent(getApplicationContext(), DashBoard.class));
            finish();

        } else {
            ActivityIntent();
        }


                }
                // Without a type in the extras, the stored type routes once; with one, the branch above does.
                else if (!getIntent().hasExtra("notification_type")) {
                    Log.i("reached", "here 5");

                    // Here a stored new_booking does not reopen RideRequest; it takes the
                    // permission flow like any unknown type, and only cancel_ride goes straight to
                    // DashBoard.
                    if (session.getNotificationType().equalsIgnoreCase("new_booking")) {
                        Log.i("reached", "here 51");

                        ActivityIntent();

                    } else if (session.getNotificationType().equalsIgnoreCase("cancel_ride")) {
                        Log.i("reached", "here 52");

                        startActivity(new Intent(getApplicationContext(), DashBoard.class));
                        finish();

                    } else {
                        Log.i("reached", "here 53");

                        ActivityIntent();

                    }
                    // Stops after the first key so the route and its delayed prompt start once; a
                    // bundle with no keys never enters the loop and starts no route.
                    break;
                }
            }

        }
        else {
            // Plain launch: the logo animates while the handler waits SPLASH_TIME_OUT, then the
            // location prompt opens and its result comes back through the callbacks below.
            logo = findViewById(R.id.imageView);
            bottom = findViewById(R.id.bottom);

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_anim);
            logo.setAnimation(animation);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                    // Request code 1 is handed to PermissionUtils; none of the callbacks below
                    // branch on it.
                    permissionUtils.check_permission(permissions,"Need GPS permission for getting your location",1);

                }
            },SPLASH_TIME_OUT);


        }

    }

    /**
     * Same animation and delayed prompt as the plain launch, reused by the notification routes
     * that end in the permission flow.
     */
    public void ActivityIntent()
    {
        logo = findViewById(R.id.imageView);
        bottom = findViewById(R.id.bottom);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_anim);
        logo.setAnimation(animation);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen was finished during the delay, no prompt is raised, so a closed
                // splash starts nothing later.
                if (isFinishing()) return;
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                permissionUtils.check_permission(permissions,"Need GPS permission for getting your location",1);

            }
        },SPLASH_TIME_OUT);
    }

    @Override
    public void PermissionGranted(int request_code) {
        Log.d("PERMISSION","GRANTED");
        isPermissionGranted=true;

        if (loginsession.isLogin()) {


            // Stage names match ignoring case; accepted, depart and reached share one screen.
            if (session.getRideSession().equalsIgnoreCase("accepted") || session.getRideSession().equalsIgnoreCase("depart") || session.getRideSession().equalsIgnoreCase("reached")) {

                startActivity(new Intent(getApplicationContext(), RideAccepted.class));
                finish();



            } else if (session.getRideSession().equalsIgnoreCase("started")) {

                startActivity(new Intent(getApplicationContext(), RideStarted.class));
                finish();

            } else if (session.getRideSession().equalsIgnoreCase("finished")) {

                startActivity(new Intent(getApplicationContext(), RideFinished.class));
                finish();

            } else if (session.getRideSession().equalsIgnoreCase("default")) {

                startActivity(new Intent(getApplicationContext(), DashBoard.class));
                finish();


            }
            else {
                startActivity(new Intent(getApplicationContext(), DashBoard.class));
                finish();
            }


        }
        else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));

            finish();

        }

    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        Log.d("PERMISSION PARTIALLY","GRANTED");
        // Without both location permissions the app can't work: it closes, as when both are refused.
        finish();
    }

    @Override
    public void PermissionDenied(int request_code) {
        // Refusal closes the splash without opening any other screen, the same as never-ask-again
        // below.
        Log.d("PERMISSION","DENIED");

        finish();

    }

    @Override
    public void NeverAskAgain(int request_code) {
        Log.d("PERMISSION","NEVER ASK AGAIN");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the platform's result on to permissionUtils unchanged, request code included.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
