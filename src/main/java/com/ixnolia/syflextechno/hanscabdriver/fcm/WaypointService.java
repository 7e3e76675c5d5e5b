package com.ixnolia.syflextechno.hanscabdriver.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The ride screens stop this service when a ride is completed; the trip's waypoints are
 * recorded by LocationJobService.
 */
public class WaypointService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
