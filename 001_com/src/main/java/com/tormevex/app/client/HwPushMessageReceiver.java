package com.tormevex.app.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Huawei push: keeps the device token that IM login uploads ("token" extra), and on a tapped
 * notification ("content" and "ext" extras) keeps the payload for SchemeDataModule.getPushData,
 * like the Xiaomi and Meizu receivers.
 */
public class HwPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "ReactNativeJS";
    public static String mToken = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("token")) {
            mToken = intent.getStringExtra("token");
            Log.i(TAG, "==============HwPushMessageReceiver token: " + mToken);
        } else if (intent.hasExtra("ext")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE).edit();
            editor.putString("content", intent.getStringExtra("content"));
            editor.putString("extend", intent.getStringExtra("ext"));
            editor.commit();
        }
    }
}
