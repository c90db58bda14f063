/*
 * Handles Xiaomi push SDK callbacks. A successful register command result stores the regId in the
 * static mRegId. A notification click saves the message content and its "ext" extra to the
 * pushSchemeData preferences, in the same keys the Meizu receiver uses. Arrival of a notification
 * is only logged.
 */
package com.tormevex.app.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private final String TAG = "ReactNativeJS";

    /**
     * Empty until a successful register result; it is kept only in memory for the life of the
     * process.
     */
    public static String mRegId = "";
    private long mBussId = 4152;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "==============onNotificationMessageClicked is called. " + message.toString());

        // Reads the "ext" entry of the extras map, which is null when the push carries no such
        // key.
        String extend = message.getExtra().get("ext");
        Log.i(TAG, "==========extend==" +getSimpleDate()+" " + extend);

        SharedPreferences pref = context.getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("content", message.getContent());
        editor.putString("extend", extend);
        editor.commit();
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.i(TAG, "============onNotificationMessageArrived is called. " + message.toString());
        Log.i(TAG, "============"+getSimpleDate() + " " + message.getContent());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "============onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String arg = null;
        // The first command argument, when present, is taken as the registration ID.
        if (arguments != null && arguments.size() > 0) {
            arg = arguments.get(0);
        }
        Log.i(TAG, "============cmd: " + command + " | arg: " + arg + " | result: " + message.getResultCode() + " | reason: " + message.getReason());
        // 注册成功时保存 regId
        if ("register".equals(command)
                && message.getResultCode() == 0L) {
            mRegId = arg;
        }
        Log.i(TAG, "============regId: " + mRegId);
    }


    /**
     * The timestamp is used only in log lines.
     */
    private static String getSimpleDate() {
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }
}
