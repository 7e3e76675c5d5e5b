package com.ixnolia.syflextechno.hanscabdriver.models;

/**
 * One point of the trip, "lat,long"; the ride screens join the sampled points into one string.
 */
public class WaypointGetSet {
    private String waypointcoordinates;

    public WaypointGetSet(String waypointcoordinates) {
        this.waypointcoordinates = waypointcoordinates;
    }

    // Each point ends with its own separator, so joined points stay apart.
    public String getWaypointcoordinates() {
        return waypointcoordinates + "|";
    }
}
