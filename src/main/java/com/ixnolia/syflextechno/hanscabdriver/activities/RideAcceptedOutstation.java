package com.ixnolia.syflextechno.hanscabdriver.activities;

/**
 * An accepted outstation ride; it starts on the outstation ride screen.
 */
public class RideAcceptedOutstation extends RideAccepted {

    @Override
    protected Class<?> startedScreen() {
        return RideStartedOutstation.class;
    }
}
