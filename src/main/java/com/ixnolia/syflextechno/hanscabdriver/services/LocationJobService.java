/*
 * Extends the location job so that each GPS fix also adds the step from the previous fix to a
 * running trip distance, records the point and broadcasts the new total, on top of storing the
 * present location. onStartJob clears the waypoint list and registers a local receiver for
 * "actionStopJob". Either that receiver or the scheduler's own stop removes the updates,
 * unregisters the receiver and clears the "isServiceStarted" flag.
 */
package com.ixnolia.syflextechno.hanscabdriver.services;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixnolia.syflextechno.hanscabdriver.extras.Constants;
import com.ixnolia.syflextechno.hanscabdriver.models.WaypointGetSet;

/**
 * Job 111, scheduled when a ride starts: besides the present location, adds each fix to the trip,
 * in km, until the ride screen sends "actionStopJob".
 */
public class LocationJobService extends LocationService {

    // Whole trip and the last step, in km; the ride screens reset both when a ride starts.
    public static float tripdistance, di;

    /**
     * Null until the first fix, so that fix adds no distance and only becomes the start of the
     * next step.
     */
    Location lastLocation;
    JobParameters jobParameters;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTracking();
            // false, so the finished job is not rescheduled.
            jobFinished(jobParameters, false);
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        // If the base job refuses, nothing below runs: no receiver is registered and the flag
        // stays as it was.
        if (!super.onStartJob(params)) {
            return false;
        }
        Constants.arrayWaypoints.clear();
        getSharedPreferences("track", MODE_PRIVATE).edit().putBoolean("isServiceStarted", true).commit();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("actionStopJob"));
        return true;
    }

    @Override
    protected long updateInterval() {
        return FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopTracking();
        return false;
    }

    private void stopTracking() {
        super.onStopJob(jobParameters);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        getSharedPreferences("track", MODE_PRIVATE).edit().putBoolean("isServiceStarted", false).commit();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (lastLocation != null) {
            // distanceTo gives metres and dividing by 1000 gives km, so two fixes 250 m apart add
            // 0.25 to the trip.
            di = lastLocation.distanceTo(location) / 1000f;
            tripdistance += di;
        }
        lastLocation = location;
        String point = location.getLatitude() + "," + location.getLongitude();
        session.setWayPointDistance(String.valueOf(tripdistance));
        session.setWayPoints(point);
        Constants.arrayWaypoints.add(new WaypointGetSet(point));

        Intent intent = new Intent("MyTravelDistance");
        intent.putExtra("dis", String.valueOf(tripdistance));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
