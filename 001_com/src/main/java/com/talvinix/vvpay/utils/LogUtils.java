package com.talvinix.vvpay.utils;

import android.util.Log;

import com.talvinix.vvpay.Setting;

/** The pay pages' log, on while Setting.LOG_SWITCH is. */
public class LogUtils {
    public static void i(String msg) {
        if (Setting.LOG_SWITCH) {
            Log.i(Setting.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (Setting.LOG_SWITCH) {
            Log.e(Setting.LOG_TAG, msg);
        }
    }
}
