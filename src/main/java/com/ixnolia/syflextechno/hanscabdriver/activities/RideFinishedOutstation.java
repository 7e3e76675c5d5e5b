package com.ixnolia.syflextechno.hanscabdriver.activities;

/**
 * The bill of a completed outstation ride; RideFinished adds its driver allowance.
 */
public class RideFinishedOutstation extends RideFinished {
}
