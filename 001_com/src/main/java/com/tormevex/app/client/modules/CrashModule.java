/*
 * Forwards JavaScript crash-reporting calls to the Bugly CrashReport API: reporting caught errors,
 * and tagging the user id and a scene id. Each call prints and swallows any exception, so a
 * reporting failure never reaches the JavaScript side.
 */
package com.tormevex.app.client.modules;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.bugly.crashreport.CrashReport;

@ReactModule(name="CrashModule")
public class CrashModule extends ReactContextBaseJavaModule {
    private Context mContext;
    private Thread mThread;

    public CrashModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "CrashModule";
    }

    // 上报JS端异常
    @ReactMethod
    public void postException(String errorMessage) {
        try {
            if (mThread == null)
                mThread = new Thread();
            // The message is wrapped in a new Throwable, so the reported stack is this native call
            // site. One unstarted Thread object, made on the first call, is reused as the thread
            // for every report.
            CrashReport.postCatchedException(new Throwable(errorMessage), mThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setUserId(String userId) {
        try {
            CrashReport.setUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setUserScene(int sceneId) {
        try {
            CrashReport.setUserSceneTag(mContext, sceneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
