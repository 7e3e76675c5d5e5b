package com.ixnolia.syflextechno.hanscabdriver.activities;

/**
 * The bill of a completed rental ride.
 */
public class RideFinishedRental extends RideFinished {
}
