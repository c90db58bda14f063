/*
 * Reads and writes strings in the private preferences file "vv_sdk". The file is opened through
 * AppContextHolder on each call, so that holder must be set first.
 */
package com.talvinix.vvsdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvinix.vvsdk.core2.AppContextHolder;

/** The SDK's saved settings (protocol versions, accounts), in its own preferences file. */
public final class PrefsStore {
    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.get().getSharedPreferences("vv_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }
}
