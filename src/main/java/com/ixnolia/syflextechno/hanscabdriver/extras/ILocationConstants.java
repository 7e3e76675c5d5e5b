package com.ixnolia.syflextechno.hanscabdriver.extras;

public interface ILocationConstants {

    /**
     * Must not clash with other request codes handled in the same activity.
     */
    int PERMISSION_ACCESS_LOCATION_CODE = 99;

    int ACCURACY_THRESHOLD = 100;

    //  Interval at which locations updates will be retrieved
    long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    //  Fastest interval at which locations updates will be retrieved
    long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    //  Broadcast actions
    String LOCATION_MESSAGE = "com.technosavy.showmedistance.LOCATION_DATA";
    /**
     * Senders and receivers must match these strings exactly.
     */
    String LOACTION_ACTION = "com.technosavy.showmedistance.LOCATION_ACTION";
}
