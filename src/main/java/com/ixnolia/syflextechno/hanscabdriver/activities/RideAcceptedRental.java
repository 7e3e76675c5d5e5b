package com.ixnolia.syflextechno.hanscabdriver.activities;

/**
 * An accepted rental ride; it starts on the rental ride screen.
 */
public class RideAcceptedRental extends RideAccepted {

    @Override
    protected Class<?> startedScreen() {
        return RidestartedRental.class;
    }
}
