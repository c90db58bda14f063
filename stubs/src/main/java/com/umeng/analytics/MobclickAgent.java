package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics (a reporting service): it sends nothing and keeps each report in
 * {@link #REPORTS}, one line each, so that a run can see what the app reported.
 */
public class MobclickAgent {
    public static final List<String> REPORTS = new ArrayList<>();

    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static void report(String what) {
        synchronized (REPORTS) {
            REPORTS.add(what);
        }
    }

    public static void setPageCollectionMode(PageMode mode) {
        report("pageMode " + mode);
    }

    /**
     * Only records the flag, whereas Umeng uses it to turn its crash capture on or off.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
        report("catchUncaughtExceptions " + enable);
    }

    public static void onResume(Context context) {
        report("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        report("pause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        report("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        report("pageEnd " + page);
    }

    public static void onProfileSignIn(String provider, String id) {
        report("signIn " + provider + " " + id);
    }

    public static void onProfileSignOff() {
        report("signOff");
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        report("event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        report("eventValue " + eventId + " " + map + " " + value);
    }

    public static void setFirstLaunchEvent(Context context, List<String> eventIds) {
        report("firstLaunchEvents " + eventIds);
    }
}
