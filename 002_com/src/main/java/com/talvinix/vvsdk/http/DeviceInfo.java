package com.talvinix.vvsdk.http;

import com.talvinix.vvsdk.support.DeviceId;

import java.util.Map;

/**
 * Who is calling the platform: the game (its app id and key), the channel (mcId, scId), the
 * platform id and this device. Every request carries these; the app key is the secret it is
 * signed with.
 */
public final class DeviceInfo {
    private static final String SDK_VERSION = "3.5.2";
    private static final String ANTI_VERSION = "1";
    private static String appId;
    private static String appKey;
    private static String platformId;
    private static String mcId;
    private static String scId;

    private DeviceInfo() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setPlatformId(String id) {
        platformId = id;
    }

    public static void setMcId(String id) {
        mcId = id;
    }

    public static void setScId(String id) {
        scId = id;
    }

    /** The game on the platform: its app id. */
    public static String getGameId() {
        return appId;
    }

    public static String getMcId() {
        return mcId;
    }

    public static String getScId() {
        return scId;
    }

    public static String getDeviceId() {
        return DeviceId.getDeviceId();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAntiVersion() {
        return ANTI_VERSION;
    }

    /** What API requests are signed with: the app key. */
    public static String getSecret() {
        return appKey;
    }

    /** What pay page links are signed with: the app key. */
    public static String getSignKey() {
        return appKey;
    }

    /** Adds the caller's identity to a request's form: ids, device, SDK version and time. */
    public static void addCommonParams(Map<String, String> params) {
        params.put("appId", String.valueOf(appId));
        params.put("gameId", String.valueOf(appId));
        params.put("deviceId", getDeviceId());
        params.put("sdkVersion", SDK_VERSION);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (mcId != null) {
            params.put("mcId", mcId);
        }
        if (scId != null) {
            params.put("scId", scId);
        }
        if (platformId != null) {
            params.put("platformId", platformId);
        }
    }
}
