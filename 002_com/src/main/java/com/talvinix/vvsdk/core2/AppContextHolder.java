/*
 * Keeps the application strongly and the current activity only weakly, so a finished activity can
 * be collected; callers that need any context can fall back to the application.
 */
package com.talvinix.vvsdk.core2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/** The application and the game's activity that last called the SDK. */
public final class AppContextHolder {
    private static Application application;
    /**
     * Starts as an empty reference, so getActivity returns null before setContext runs instead of
     * throwing.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    private AppContextHolder() {
    }

    public static void setAppContext(Activity activity) {
        application = activity.getApplication();
    }

    public static void setContext(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The same object as getApplication, typed as a Context; null until setAppContext has run.
     */
    public static Context get() {
        return application;
    }

    public static Activity getActivity() {
        return activity.get();
    }

    /** The activity while it lives, else the application. */
    public static Context getContext() {
        Activity current = activity.get();
        return current != null ? current : application;
    }
}
