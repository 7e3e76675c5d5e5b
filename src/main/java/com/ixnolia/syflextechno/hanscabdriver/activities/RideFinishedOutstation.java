package com.ixnolia.syflextechno.hanscabdriver.activities;

/**
 * The bill of a completed outstation ride, which adds the driver allowance.
 */
public class RideFinishedOutstation extends RideFinished {

    @Override
    protected String billText() {
        return super.billText() + "\nDriver allowance : Rs " + session.getDriverAllowance();
    }
}
