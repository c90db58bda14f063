/*
 * Static wrappers around the MobclickAgent analytics SDK. init sets page collection to manual mode
 * and stores the Context, so callers must report activity resume and pause and page start and end
 * themselves. The activity calls run on the caller's thread. The page, profile and event calls are
 * handed to UiThreadUtil.runOnUiThread. The event and first-launch calls use the Context stored by
 * init, so init must run before them. Each try block covers only the direct call or the handoff to
 * the UI thread; it does not cover the work the Runnable does later.
 */
package com.tormevex.app.client.statics;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.UiThreadUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class AppStaticsUtil {

    /**
     * Set only by init and null until then. It is read by onEvent, onEventValue and
     * setFirstLaunchEvent when their Runnables run.
     */
    private static Context mContext;


    public static void init(Context context) {
        try {
            //设置场景为 MANUAL，在该场景下，用户需要自己掌握onActivity的onResume的调用逻辑，以及onActivity的onPause的调用逻辑。
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            // Stored after the mode call, so if setPageCollectionMode throws, mContext stays null.
            mContext = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume
     *
     * @param context
     */
    public static void onActivityResume(Context context) {
        try {
            // Runs on the caller's thread, unlike the page and event methods.
            MobclickAgent.onResume(context);
            Log.i("MobclickAgent", "MobclickAgent.onResume");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause
     *
     * @param context
     */
    public static void onActivityPause(Context context) {
        try {
            // Should be paired with onActivityResume for the same context, because manual mode
            // leaves this pairing to the caller.
            MobclickAgent.onPause(context);
            Log.i("MobclickAgent", "MobclickAgent.onPause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Page 统计
     *
     * @param cname page name
     */
    public static void onPageStart(final String cname) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The name is passed unchanged. onPageEnd should get the same name to close
                    // this page.
                    MobclickAgent.onPageStart(cname);
                    Log.i("MobclickAgent", "MobclickAgent.onPageStart" + "___" + cname);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPageEnd(final String cname) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ends the page started by onPageStart with the same cname.
                    MobclickAgent.onPageEnd(cname);
                    Log.i("MobclickAgent", "MobclickAgent.onPageEnd" + "___" + cname);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * user登录事件
     */
    public static void onProfileSignIn(final String provider, final String id) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // provider and id are passed to the SDK unchanged.
                    MobclickAgent.onProfileSignIn(provider, id);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user退出事件
     */
    public static void onProfileSignOff() {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes no arguments; it clears the profile set by onProfileSignIn.
                    MobclickAgent.onProfileSignOff();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     *
     * @param eventID
     */
    public static void onEvent(final String eventID, final Map<String, Object> map) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the stored Context, not a caller's context; map is passed unchanged.
                    MobclickAgent.onEventObject(mContext, eventID, map);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 带事件值的自定义事件
     */
    public static void onEventValue(final String eventID, final Map<String, String> map, final int du) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // du is passed as the event's numeric value, alongside the string map.
                    MobclickAgent.onEventValue(mContext, eventID, map, du);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 提前录取首次启动事件
     * @param eventIdList
     */
    public static void setFirstLaunchEvent(final List<String> eventIdList) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id list is passed unchanged, using the Context stored by init.
                    MobclickAgent.setFirstLaunchEvent(mContext, eventIdList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
