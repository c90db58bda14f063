/*
 * Tracks whether the app's activities are in the foreground, driven by pause and resume callbacks
 * from the caller. A pause schedules a check 500 ms later that clears the flag if no resume came
 * in between; a resume sets the flag and cancels any pending check.
 */
package com.tormevex.app.client.im;

import android.app.Activity;
import android.os.Handler;

/**
 * Determines whether the app is in the foreground.
 **/

public class Foreground_IM
{

    private static Foreground_IM instance;
    private  Runnable check;

    private final int CHECK_DELAY = 500;

    private boolean foreground =false, paused=true;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance.
     */
    private Handler handler=new Handler();

    private Foreground_IM()
    {

    }

    public static Foreground_IM getInstance()
    {

        if(instance==null)
        {
            instance = new Foreground_IM();
        }
        return instance;
    }

    public void onActivityPaused(Activity activity)
    {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // Only one check is pending at a time, because any earlier one is cancelled just before
        // this one is posted.
        handler.postDelayed(check = new Runnable(){
                @Override
                public void run() {
                    if (foreground && paused) {
                        foreground = false;
                    }
                }
            }, CHECK_DELAY);
    }

    public void onActivityResumed(Activity activity)
    {
        // The flag stays false until the first resume is reported.
        paused = false;
        foreground = true;

        if (check != null)
            handler.removeCallbacks(check);
    }

    public boolean isForeground()
    {

        return foreground;
    }
}
