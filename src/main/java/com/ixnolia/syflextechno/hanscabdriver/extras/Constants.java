package com.ixnolia.syflextechno.hanscabdriver.extras;

import com.ixnolia.syflextechno.hanscabdriver.models.WaypointGetSet;

import java.util.ArrayList;

/**
 * This class is used to store all waypoint details
 */
public class Constants {
    /**
     * One static list for the whole process; ArrayList is unsynchronized.
     */
    public static ArrayList<WaypointGetSet> arrayWaypoints = new ArrayList<WaypointGetSet>();
}
