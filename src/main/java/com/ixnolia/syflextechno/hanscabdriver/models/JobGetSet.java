/*
 * Holds one ride's display values, which the constructor takes once and the getters hand back
 * unchanged.
 */
package com.ixnolia.syflextechno.hanscabdriver.models;

/**
 * One ride of the driver's booking list, as the job lists show it.
 */
public class JobGetSet {
    private String name, distance, price, pick, drop, status;

    /**
     * Argument order matters: all six are strings, so swapped arguments still compile and show in
     * the wrong place.
     */
    public JobGetSet(String name, String distance, String price, String pick, String drop, String status) {
        this.name = name;
        this.distance = distance;
        this.price = price;
        this.pick = pick;
        this.drop = drop;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public String getPrice() {
        return price;
    }

    public String getPick() {
        return pick;
    }

    public String getDrop() {
        return drop;
    }

    public String getStatus() {
        return status;
    }
}
