package com.talvinix.vvsdk.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import android.util.Base64;

import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.http.DeviceInfo;
import com.talvinix.vvsdk.http.request.InitRequest;
import com.talvinix.vvsdk.util.HashUtil;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;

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

    /** The sign a channel block must carry: MD5 of its ids, signed with the app key. */
    public static String computeSign(String mcId, String scId) {
        return HashUtil.hash("mcId=" + mcId + "&scId=" + scId + DeviceInfo.getSignKey());
    }

    /** The device the init call describes: model, Android version and screen size. */
    public static void fillRequest(InitRequest request) {
        request.setDevice(Build.MODEL, Build.VERSION.RELEASE, getScreenWidth() + "x" + getScreenHeight());
    }

    /** A platform coin amount as shown: at most two decimals, none when whole. */
    public static String formatCoin(double coin) {
        return new DecimalFormat("0.##").format(coin);
    }

    /** The channel written into the game's APK, null when none. */
    public static String getChannel() {
        return ChannelReader.readChannel(AppContextHolder.get());
    }

    /** Whether the game ships the uniform icon, which enters the platform's icon flow. */
    public static boolean isIconCustomized(Activity activity) {
        return activity.getResources().getIdentifier("sqwl_uniform_ic_flow", "drawable", activity.getPackageName()) != 0;
    }

    private static byte[] digestOfSignature(Context context, String algorithm) throws Exception {
        Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        return MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
    }

    private static String hex(byte[] bytes, String separator) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : separator).append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /** The app's signing certificate: MD5 in hex (what WeChat pay registers). */
    public static String getMd5Sign() throws Exception {
        return hex(digestOfSignature(AppContextHolder.get(), "MD5"), "");
    }

    public static String getSha1(Application application) throws Exception {
        return hex(digestOfSignature(application, "SHA-1"), ":").toUpperCase();
    }

    /** The certificate's SHA-1 in Base64 (what Facebook registers). */
    public static String getKeyHash() throws Exception {
        return Base64.encodeToString(digestOfSignature(AppContextHolder.get(), "SHA-1"), Base64.NO_WRAP);
    }
}
