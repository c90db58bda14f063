/*
 * Connects the host activity lifecycle to the channel SDK and turns the SDK's subscribed events
 * into calls on the SdkAdapter, UserAdapter and PayAdapter singletons. onApplicationInit builds
 * the log tag from config, keeps the context and registers the event receiver. onCreate keeps the
 * activity and registers the receiver again, and onDestroy clears both and unregisters it. The
 * static tag, activity and context are shared state: the other adapters copy tag, the login
 * handler passes the stored activity, and getResId reads the context. The remaining lifecycle
 * hooks only log.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.tormevex.sdk.open.SQPlatform;

public class ActivityAdapter implements IActivityAdapter {

    /**
     * Empty until onApplicationInit sets it to "channel." plus the configured channel name. The
     * other adapters copy it when their class or instance is first created, so they keep whatever
     * value it held at that moment.
     */
    public static String tag = "";
    /**
     * Set by onCreate and cleared by onDestroy. A login event that arrives outside that window
     * passes null to loginSuccessed.
     */
    private static Activity mActivity;
    private static Context mContext;

    /**
     * The receiver registered here is unregistered in onDestroy and registered again by the next
     * onCreate, so SDK events are routed while a game activity lives.
     */
    @Override
    public void onApplicationInit(Context appContext) {
        // getResId reads this context, so it works only after this call or onCreate, and before
        // onDestroy.
        this.mContext = appContext;
        /**
         * 获取渠道SDK标签
         */
        this.tag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.d(tag, "onApplicationInit");

        //注册SDK回调
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(tag, "onCreate");
        this.mActivity = activity;
        // Keeps the application context rather than the activity, so getResId does not depend on
        // this activity staying alive.
        this.mContext = activity.getApplicationContext();
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(tag, "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(tag, "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(tag, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(tag, "onStop");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(tag, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(tag, "onDestroy");
        // Until the next onCreate, getResId has no context and no SDK events reach the handlers
        // below.
        this.mContext = null;
        this.mActivity = null;
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(tag, "onNewIntent");
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(tag, "onActivityResult");
    }


    /**
     * The holder class is loaded on the first call, so the single instance is created lazily, and
     * the JVM creates it only once.
     */
    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    /**
     * Looks up a resource by name and type in the app's own package. For example,
     * getResId("app_name", "string") returns that string's id. getIdentifier returns 0 when no
     * such resource exists.
     */
    public static int getResId(String resName, String resType) {
        return mContext.getResources().getIdentifier(resName, resType, mContext.getPackageName());
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        /** 支付失败或取消一次后置为true，之后的取消回调按失败上报 **/
        boolean isPayFail = false;

        @Subscribe(event = 1)
        private void onInitSucc() {
            SdkAdapter.getInstance().initSuccessed();
        }

        @Subscribe(event = 2)
        private void onInitFailed(String result) {
            SdkAdapter.getInstance().initFailed(result);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid, String channelFlag) {
            Log.d(tag, "channelFlag(渠道标识): " + channelFlag);
            // Only the sid is given to the host. The two other string arguments are empty, and the
            // activity is the one stored by onCreate.
            UserAdapter.getInstance().loginSuccessed(mActivity, "", "", sid);
            UserAdapter.isEnterGame = true;
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String result) {
            UserAdapter.getInstance().loginFailed(result);
        }

        // The first cancel is reported as payCanceled and sets the flag. Later cancels are
        // reported as payFailed with an empty message. For example, cancel then cancel reports
        // payCanceled and then payFailed(""), while event 7 followed by a cancel reports
        // payFailed("") at once. Nothing in this receiver resets the flag.
        @Subscribe(event = 8)
        private void onPayCancel() {
            if (isPayFail) {
                PayAdapter.getInstance().payFailed("");
            } else {
                PayAdapter.getInstance().payCanceled();
                isPayFail = true;
            }
        }

        @Subscribe(event = 6)
        private void onPaySuccess() {
            PayAdapter.getInstance().paySuccessed();
        }

        // Reports nothing to the host itself. Its only effect is to make the next cancel event
        // arrive as a failure.
        @Subscribe(event = 7)
        private void onPayFailure() {
            isPayFail = true;
        }

        @Subscribe(event = 9)
        private void onPayUnknown() {
            // Reported to the host as a failure with the message PAY_UNKNOWN.
            PayAdapter.getInstance().payFailed("PAY_UNKNOWN");
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            UserAdapter.getInstance().logoutSuccessed();
        }

        // The result string is ignored, and the host only learns that the exit succeeded.
        @Subscribe(event = 15)
        private void onExit(String result) {
            SdkAdapter.getInstance().exitSuccessed();
        }

        // The SDK's result string becomes the failure message passed to the exit notifier.
        @Subscribe(event = 16)
        private void onExitCanceled(String result) {
            SdkAdapter.getInstance().exitFailed(result);
        }

    };
}
