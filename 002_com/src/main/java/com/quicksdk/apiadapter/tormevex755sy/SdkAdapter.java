/*
 * Starts the channel SDK with the app id, key and orientation taken from config, and asks the SDK
 * to exit. It relays init and exit results to the host's notifiers, and those results arrive as
 * events through ActivityAdapter's receiver. It also reports fixed version strings and that the
 * channel shows its own exit dialog. isExist is cleared at the start of init and set by
 * exitSuccessed. printThrowableInfo logs full stack traces for the Throwable failure variants here
 * and in PayAdapter.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.SDKParams;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.talvinix.vvsdk.open.VVOrientation;
import com.tormevex.sdk.open.SQPlatform;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {

    /**
     * Static, so it is copied when this class initializes. If that happens before
     * onApplicationInit, it stays empty.
     */
    private static String tag = ActivityAdapter.tag;

    /**
     * Nothing in this class changes it, so isShowExitDialog always returns true.
     */
    private boolean channelHasExitDialog = true;
    /**
     * Built by each init and returned by getSdkParams. It stays null until the first init gets
     * past building it.
     */
    SDKParams sdkParams;

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    @Override
    public void init(Activity activity) {
        Log.d(tag, "init");


        try {
            // Reset at the start of each init, so an exit from an earlier session no longer
            // counts.
            isExist = false;
              /* 渠道的SDK 初始化接口 */
            GameParamInfo gameParamInfo=new GameParamInfo();
            Log.d(tag,"SQ_APP_ID==="+AppConfig.getInstance().getConfigValue("SQ_APP_ID"));
            Log.d(tag,"AppConfig.getInstance().isLandScape()==="+AppConfig.getInstance().isLandScape());
            gameParamInfo.setAppId(AppConfig.getInstance().getConfigValue("SQ_APP_ID"));
            gameParamInfo.setAppKey(AppConfig.getInstance().getConfigValue("SQ_APP_KEY"));
            // Only logged. The orientation passed to the SDK comes from the config check below,
            // not from the activity.
            boolean isLandScape=activity.getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            Log.d(tag,"isLandScape==="+isLandScape);
            Log.d(tag,"SDKOrientation.LANDSCAPE==="+VVOrientation.LANDSCAPE);
            Log.d(tag,"SDKOrientation.PORTRAIT==="+VVOrientation.PORTRAIT);
            // A landscape config gives LANDSCAPE, and anything else gives PORTRAIT.
            gameParamInfo.setOrientation(AppConfig.getInstance().isLandScape() ? VVOrientation.LANDSCAPE : VVOrientation.PORTRAIT);
            Log.d(tag,"gameParamInfo.getOrientation()==="+gameParamInfo.getOrientation());
            sdkParams=new SDKParams();

            sdkParams.put("gameParams",gameParamInfo);
           // The outcome arrives later as event 1 or 2 through ActivityAdapter's receiver and then
           // reaches initSuccessed or initFailed(String).
           SQPlatform.defaultSdk().initSdk(activity,sdkParams);
        } catch (Exception e) {
            // Exceptions thrown synchronously during setup are reported and passed to
            // initFailed(Throwable).
            ExCollector.reportError(e, ExNode.INIT);
            SdkAdapter.getInstance().initFailed(e);
        }
    }
    /**
     * Set to true by exitSuccessed and to false by init.
     */
    boolean isExist=false;

    /**
     *
     * @param activity 当前上下文
     */
    @Override
    public void exit(Activity activity) {
        Log.d(tag, "exit");
        try {
            // The outcome arrives as event 15 or 16, which ActivityAdapter routes to exitSuccessed
            // or exitFailed(String).
            SQPlatform.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            SdkAdapter.getInstance().exitFailed(e);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        //渠道是否有退出界面
        return channelHasExitDialog;
    }

    @Override
    public void checkUpdate(Activity activity) {
    }

    /** 获取分支sdk 当前版本号*/
    @Override
    public String getSdkSubVersion() {
        // 子版本号
        String subVersion = "2";
        return subVersion;
    }

    /**获取渠道SDK当前版本号 */
    @Override
    public String getChannelSdkVersion() {
        return "3.5.2";
    }

    // 以下方法将会被调用，开发者请根据需要，加入必要的逻辑

    /**
     * 回调渠道：init successed
     */
    public void initSuccessed() {
        Log.d(tag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    /**
     * The throwable's message is passed as is, even when it is null, unlike the String variant,
     * which maps null to "".
     */
    public void initFailed(Throwable throwable) {
        Log.e(tag, "init failed");
        SdkAdapter.printThrowableInfo(throwable);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(throwable.getMessage(), "");
        }
    }

    public void initFailed(String failResult) {
        Log.e(tag, "init failed:" + failResult);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(failResult == null ? "" : failResult, "");
        }
    }

    public void exitSuccessed() {
        // Set before notifying, so the flag is already true when the host's exit notifier runs.
        isExist=true;
        Log.d(tag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    /**
     * Used when exit throws synchronously. The message may be null.
     */
    public void exitFailed(Throwable throwable) {
        Log.e(tag, "exit failed");
        SdkAdapter.printThrowableInfo(throwable);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(throwable.getMessage(), "");
        }
    }

    public void exitFailed(String failResult) {
        Log.e(tag, "exit failed :" + failResult);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(failResult == null ? "" : failResult, "");
        }
    }

    /**
     * Writes the stack trace into a StringWriter through a PrintWriter so that it is logged as one
     * entry between the begin and end markers. A null throwable throws at printStackTrace.
     */
    public static void printThrowableInfo(Throwable throwable) {
        Log.e(tag, "====printThrowableInfo begin====");

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Log.e(tag, sw.toString());

        Log.e(tag, "====printThrowableInfo end====");
    }

    /**
     * The holder class creates the single instance on the first call.
     */
    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }

}
