/*
 * React Native module that hands JavaScript launch data saved in SharedPreferences, passing the
 * result through a callback. getSchemeData reads a stored URI string from the "schemeData"
 * preferences and returns its query part. It wipes that store unless the query contains "vvPay".
 * getPushData returns the stored "content" and "extend" values from "pushSchemeData" and always
 * clears them, so each push payload is delivered once.
 */
package com.tormevex.app.client.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = SchemeDataModule.NAME)
public class SchemeDataModule extends ReactContextBaseJavaModule {
    public static final String NAME = "SchemeDataModule";
    private static final String TAG = "ReactNativeJS";
    private Callback mCallback;

    public SchemeDataModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void getSchemeData(Callback callback) {
        mCallback = callback;
        SharedPreferences preferences = getReactApplicationContext().getSharedPreferences("schemeData", Context.MODE_PRIVATE);
        // An absent key yields the empty default, so missing data and an empty stored string are
        // treated the same.
        String schemeData = preferences.getString("schemeData", "");
        // With nothing stored, JS gets "" and the preferences are left untouched.
        if (schemeData.equals("")) {
            callback.invoke("");
            return;
        }
        String sc = "";
        Uri uri = Uri.parse(schemeData);
        if (uri != null && uri.getQuery() != null) {
            sc = uri.getQuery();
        }
        // A query without "vvPay" is consumed here: the store is cleared, so the next call returns
        // "". A query containing it is kept and returned again on every later call.
        if (!sc.contains("vvPay")) {
            preferences.edit().clear().apply();
            if (sc.equals("")) {
                callback.invoke(sc);
            } else {
                callback.invoke(sc);
            }
        } else {
            if (sc.equals("")) {
                callback.invoke(sc);
            } else {
                callback.invoke(sc);
            }
        }
    }

    @ReactMethod
    public void getPushData(Callback callback){
        SharedPreferences preferences = getReactApplicationContext().getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE);
        String source = preferences.getString("content", "");
        String urlstr = preferences.getString("extend", "");

        Log.i("ReactNativeJS","=======================getPushData : urlstr: "+urlstr);

        // Both values are read before the clear, so clearing first does not lose this delivery.
        preferences.edit().clear().apply();

        callback.invoke(source,urlstr);
    }

}
