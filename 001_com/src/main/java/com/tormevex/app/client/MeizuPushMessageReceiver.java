/*
 * Handles callbacks from the Meizu push SDK. A registration status stores its push ID in the
 * static mToken. A notification click saves the message content and self-defined string under
 * "content" and "extend" in the pushSchemeData preferences, which other code can read. The
 * remaining callbacks do nothing.
 */
package com.tormevex.app.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushMessageReceiver extends MzPushMessageReceiver {

    private static final String TAG = MeizuPushMessageReceiver.class.getSimpleName();
    /**
     * Empty until a registration status arrives; it lives only in process memory, so it is lost
     * when the process restarts.
     */
    public static String mToken = "";
    private static final int busiid = 4344;


    @Override
    public void onRegister(Context context, String s) {
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.e(TAG, "===============MeizuPushMessageReceiver==========" + "pushId: " + registerStatus.getPushId()
                + "|Expiretime: " + registerStatus.getExpireTime()
                + "|str: " + registerStatus.toString()
        );
        // Overwritten by every registration status, whatever its result.
        mToken = registerStatus.getPushId();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        String content = message.getContent();
        String selfDefined = message.getSelfDefineContentString();
        Log.i(TAG, "===============MeizuPushMessageReceiver==========" + "onNotificationClicked content: " + content
                + "|selfDefined ext: " + selfDefined
        );

        // Uses the same preferences file and keys as the Xiaomi receiver, so the latest click from
        // either source replaces the earlier data.
        SharedPreferences pref = context.getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("content", content);
        editor.putString("extend", selfDefined);
        // commit writes synchronously, so the data is on disk before the callback returns.
        editor.commit();
    }

}
