package com.ixnolia.syflextechno.hanscabdriver.extras;

import android.os.Handler;

/**
 * Counts up: each tick adds 100 ms to timeRemaining and passes the total to updateUI on the
 * handler's thread.
 */
public abstract class MyTimer implements Runnable {

   Handler handler;
   long timeRemaining;
   private static final long BLINK_DELAY = 100;
    private boolean isKiled = false;

    MyTimer(Handler handler) {
        this.handler = handler;
        timeRemaining=0;
    }

    MyTimer(Handler handler, long timeRemaining) {
        this.handler = handler;
        this.timeRemaining = timeRemaining;
    }

    public void start() {
        isKiled =false;
        // The first tick runs after 100 ms; run then reposts itself until stop or reset sets the
        // flag. A tick still pending from an earlier start is dropped, so only one chain runs.
        handler.removeCallbacks(this);
        handler.postDelayed(this, BLINK_DELAY);
    }

    public abstract void onTimerFinished();

    public abstract void onTimerStop();

    /**
     * updateUI is called when the the timer is updating .
     * @param timeRemaining
     */
    public abstract void updateUI(long timeRemaining);

    public void stop() {
    isKiled=true;
    }

    public void reset() {
        isKiled=true;
        timeRemaining=0;
    }

    public void setTimeRemaining(long timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    /**
     * This convets milliseconds to a "hh:mm:ss" String
     *
     * @param seconds
     * @return this returns string value of seconds .
     */
    public static String convertToString(long seconds) {

        // Takes milliseconds: 3,725,000 gives 3725 s = 1 h 2 min 5 s, formatted "01:02:05".
        int rounded = (int) (seconds / 1000);
        int minutes = rounded / 60;
        rounded = rounded % 60;
        long hours= minutes/60;
        minutes = minutes % 60;

        int ms = (int) (seconds % 1000)/100;



        String minutestr, secondstr, hoursstr;

        if (minutes < 10) minutestr = "0" + minutes;
        else minutestr = minutes + "";
        if (rounded < 10) secondstr = "0" + rounded;
        else secondstr = rounded + "";
        // Hours are not capped, so 100 h or more prints three digits.
        if (hours < 10) hoursstr = "0" + hours;
        else hoursstr = hours + "";
        return hoursstr + ":" + minutestr + ":" + secondstr;
    }

    @Override
    public void run() {
        // Elapsed time is the tick count times 100 ms, not a clock reading.
        if(!isKiled)
        {
            //update timeRemaining
            timeRemaining+= BLINK_DELAY;
            updateUI(timeRemaining);
            handler.postDelayed(this, BLINK_DELAY);
        }
    }
}
