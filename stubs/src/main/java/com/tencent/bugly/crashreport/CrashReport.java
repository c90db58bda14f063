package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bugly crash reporter (a reporting service): it keeps what it was set up with
 * and, in {@link #REPORTS}, what it was asked to report; it sends nothing.
 */
public class CrashReport {
    public static final List<String> REPORTS = new ArrayList<>();
    private static String appId;
    private static UserStrategy strategy;

    public static void postCatchedException(Throwable throwable, Thread thread) {
        REPORTS.add("exception " + throwable.getMessage());
    }

    public static void setUserId(String userId) {
        REPORTS.add("userId " + userId);
    }

    public static void setUserSceneTag(Context context, int sceneId) {
        REPORTS.add("scene " + sceneId);
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
    }

    public static class UserStrategy {
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
