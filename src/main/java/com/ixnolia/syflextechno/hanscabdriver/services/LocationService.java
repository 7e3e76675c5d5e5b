/*
 * Requests GPS updates when the job starts and writes each fix's latitude and longitude as strings
 * into RideSession; onStopJob removes the updates. updateInterval is the hook a subclass overrides
 * to change the update rate.
 */
package com.ixnolia.syflextechno.hanscabdriver.services;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ixnolia.syflextechno.hanscabdriver.extras.ILocationConstants;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

/**
 * Job 112, scheduled by DashBoard: keeps the driver's present location in RideSession.
 */
public class LocationService extends JobService implements LocationListener, ILocationConstants {

    LocationManager locationManager;
    RideSession session;

    @Override
    public boolean onStartJob(JobParameters params) {
        session = new RideSession(this);
        // Without fine location permission the job returns false, so the scheduler treats it as
        // done and no updates are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LocationService", "no location permission");
            return false;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum distance of 0 delivers fixes however little the device moved. They arrive on
        // the looper of the calling thread, which is the main thread for onStartJob.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval(), 0, this);
        return true;
    }

    protected long updateInterval() {
        return UPDATE_INTERVAL_IN_MILLISECONDS;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // locationManager is still null when the start was refused for permission, so there is
        // nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        session.setPresentLati(String.valueOf(location.getLatitude()));
        session.setPresentLongi(String.valueOf(location.getLongitude()));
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
