package com.talvinix.vvsdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.talvinix.vvsdk.core2.AppContextHolder;

import java.io.File;

/** What the SDK knows of the game's app: its manifest settings, package, version, screen and folders. */
public final class AppInfo {
    private AppInfo() {
    }

    /** The folder shared by the platform's games and app (accounts, device id): /sdcard/vv. */
    public static File getDataDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "vv");
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadDir() {
        File dir = new File(getDataDir(), "download");
        dir.mkdirs();
        return dir;
    }

    /** A meta-data value of the app's manifest as text, or defaultValue when it has none. */
    public static String getConfig(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && metaData.get(key) != null ? String.valueOf(metaData.get(key)) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static String getConfig(Context context, String key) {
        return getConfig(context, key, null);
    }

    public static String getPackageName() {
        return AppContextHolder.get().getPackageName();
    }

    /** The game's version name, "" when unknown. */
    public static String getGameVersion() {
        try {
            Context context = AppContextHolder.get();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        return AppContextHolder.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContextHolder.get().getResources().getDisplayMetrics().heightPixels;
    }
}
