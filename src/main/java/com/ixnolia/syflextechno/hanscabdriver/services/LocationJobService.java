package com.ixnolia.syflextechno.hanscabdriver.services;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixnolia.syflextechno.hanscabdriver.extras.Constants;
import com.ixnolia.syflextechno.hanscabdriver.extras.ILocationConstants;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;
import com.ixnolia.syflextechno.hanscabdriver.models.WaypointGetSet;

/**
 * Job 111, scheduled when a ride starts: adds each location fix to the trip, in km, until the
 * ride screen sends "actionStopJob".
 */
public class LocationJobService extends JobService implements LocationListener, ILocationConstants {

    // Whole trip and the last step, in km; the ride screens reset both when a ride starts.
    public static float tripdistance, di;

    LocationManager locationManager;
    RideSession session;
    Location lastLocation;
    JobParameters jobParameters;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTracking();
            jobFinished(jobParameters, false);
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        session = new RideSession(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LocationJobService", "no location permission");
            return false;
        }
        Constants.arrayWaypoints.clear();
        getSharedPreferences("track", MODE_PRIVATE).edit().putBoolean("isServiceStarted", true).commit();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("actionStopJob"));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, 0, this);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopTracking();
        return false;
    }

    private void stopTracking() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        getSharedPreferences("track", MODE_PRIVATE).edit().putBoolean("isServiceStarted", false).commit();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (lastLocation != null) {
            di = lastLocation.distanceTo(location) / 1000f;
            tripdistance += di;
        }
        lastLocation = location;
        String point = location.getLatitude() + "," + location.getLongitude();
        session.setPresentLati(String.valueOf(location.getLatitude()));
        session.setPresentLongi(String.valueOf(location.getLongitude()));
        session.setWayPointDistance(String.valueOf(tripdistance));
        session.setWayPoints(point);
        Constants.arrayWaypoints.add(new WaypointGetSet(point));

        Intent intent = new Intent("MyTravelDistance");
        intent.putExtra("dis", String.valueOf(tripdistance));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
