package com.talvinix.vvpay.utils;

import android.util.Log;

import com.talvinix.vvpay.Setting;

/** The pay pages' log lines that release builds keep too. */
public class LogUtilsRelease {
    public static void i(String msg) {
        Log.i(Setting.LOG_TAG, msg);
    }
}
