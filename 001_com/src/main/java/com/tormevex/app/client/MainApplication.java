/*
 * Sets up the app process for the React Native Navigation framework by supplying the JS host and
 * the native package list, then running startup work in onCreate. Android runs this onCreate in
 * every process the app starts, and only the process named after the package does the full setup;
 * other processes call onSuperCreate and return. In the main process, FileUtils is set up and
 * checkCoverCopyAssets decides whether the packaged bundle and version files overwrite those in
 * the files directory, all before super.onCreate. After that it registers activity lifecycle
 * callbacks that lock portrait and feed statistics and IM foreground tracking, and then starts
 * crash reporting, sharing, analytics and vendor push.
 */
package com.tormevex.app.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.cmcewen.blurview.BlurViewPackage;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.huawei.android.hms.agent.HMSAgent;
import com.imagepicker.ImagePickerPackage;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.ReactGateway;
import com.remobile.filetransfer.RCTFileTransferPackage;
import com.remobile.zip.RCTZipPackage;
import com.rnfs.RNFSPackage;
import com.tormevex.app.client.helper.ChannelUtils;
import com.tormevex.app.client.helper.GameUtilPackage;
import com.tormevex.app.client.helper.GraphicsUtilsPackage;
import com.tormevex.app.client.helper.SoftKeyboardUtilPackage;
import com.tormevex.app.client.helper.SystemUtilPackage;
import com.tormevex.app.client.im.Foreground_IM;
import com.tormevex.app.client.im.IMManagerPackage;
import com.tormevex.app.client.libcardview.RNCardViewPackage;
import com.tormevex.app.client.libzm.ZMCertPackage;
import com.tormevex.app.client.modules.AnalyticsPackage;
import com.tormevex.app.client.modules.AndroidPermissionUtilsPackage;
import com.tormevex.app.client.modules.AndroidUtilsPackage;
import com.tormevex.app.client.modules.AudioManagerPackage;
import com.tormevex.app.client.modules.ColorGrabberPackage;
import com.tormevex.app.client.modules.ConfModule;
import com.tormevex.app.client.modules.ConfPackage;
import com.tormevex.app.client.modules.CrashPackage;
import com.tormevex.app.client.modules.FileUtil;
import com.tormevex.app.client.modules.FlashPackages;
import com.tormevex.app.client.modules.ILVBPackage;
import com.tormevex.app.client.modules.IMUtilPackage;
import com.tormevex.app.client.modules.LBSPackage;
import com.tormevex.app.client.modules.LivePackages;
import com.tormevex.app.client.modules.LocalMusicPackage;
import com.tormevex.app.client.modules.PatchPackage;
import com.tormevex.app.client.modules.PayPackage;
import com.tormevex.app.client.modules.PhotoPickerPackage;
import com.tormevex.app.client.modules.ResUpdatePackage;
import com.tormevex.app.client.modules.SchemeDataPackage;
import com.tormevex.app.client.modules.ShakePackage;
import com.tormevex.app.client.modules.UmengSharePackage;
import com.tormevex.app.client.modules.UpvotePackage;
import com.tormevex.app.client.modules.WxPayPackage;
import com.tormevex.app.client.statics.AppStaticsUtil;
import com.tormevex.app.client.trtc.TRTCPackages;
import com.tormevex.app.client.utils.AppInfoUtil;
import com.tormevex.app.client.utils.BadgeUtil;
import com.tormevex.app.client.utils.FileUtils;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zyu.ReactNativeWheelPickerPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.reactnative.camera.RNCameraPackage;

/**
 * Share platform keys are registered with PlatformConfig in the static block when the class loads,
 * before any instance or onCreate exists.
 */
public class MainApplication extends NavigationApplication {

    static {//设置AppKey等信息
        //微信APP ID AppSecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博AppKey AppSecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        //QQ AppID AppKey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }
    /**
     * The receivers in this package log under the same tag, so all of these logs can be filtered
     * together.
     */
    private static final String TAG = "ReactNativeJS";
    /**
     * Set in onCreate from AppInfoUtil.checkEmu and false until then; it adds the emu suffix to
     * the crash-report version and turns off Umeng's uncaught-exception capture.
     */
    public static boolean mIsEmulator;

    /**
     * Assigned only in the main process during onCreate, so getContext returns null before that
     * and in any other process.
     */
    private static Context sContext;
    /**
     * Becomes true on the first creation of an activity whose class name matches MainActivity,
     * ignoring case, and is never reset.
     */
    private static boolean _hasInit = false;

    @Override
    public boolean isDebug() {
        return ConfModule.isDebug(this);
    }

    // 覆盖 ReactNavigationNativeHost
    @Override
    protected ReactGateway createReactGateway() {
        // The custom host resolves the JS bundle from the files directory and first applies any
        // pending patch bundle.
        SQNavigationReactNativeHost host = new SQNavigationReactNativeHost(this);
        return new ReactGateway(this, isDebug(), host);
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        // A capacity of 64 holds every package added below without the list having to grow.
        List<ReactPackage> packages = new ArrayList<>(64);

        packages.add(new AsyncStoragePackage());
        packages.add(new NetInfoPackage());
        packages.add(new RNDeviceInfo());
        packages.add(new RNCameraPackage());

        packages.add(new RCTZipPackage());
        packages.add(new RNFSPackage());
        packages.add(new RCTFileTransferPackage());

        packages.add(new ResUpdatePackage());
        packages.add(new PatchPackage());

        packages.add(new IMUtilPackage());
        packages.add(new SystemUtilPackage());
        packages.add(new ILVBPackage());
        packages.add(new SoftKeyboardUtilPackage());
        packages.add(new UmengSharePackage());

        packages.add(new RNFetchBlobPackage());

        packages.add(new ImagePickerPackage());
        packages.add(new IMManagerPackage());
        packages.add(new PickerPackage());

        packages.add(new LivePackages());

        packages.add(new TRTCPackages());
        packages.add(new LBSPackage());
        packages.add(new PayPackage());

        packages.add(new ShakePackage());
        packages.add(new AndroidUtilsPackage());
        packages.add(new ReactNativeWheelPickerPackage());

        packages.add(new LinearGradientPackage());

        packages.add(new ConfPackage());
        packages.add(new AnalyticsPackage());
        packages.add(new ZMCertPackage());

        packages.add(new ReactVideoPackage());
        packages.add(new SchemeDataPackage());
        packages.add(new FlashPackages());

        packages.add(new RNViewShotPackage());
        packages.add(new OrientationPackage());
        packages.add(new AndroidPermissionUtilsPackage());
        packages.add(new WxPayPackage());
        packages.add(new GameUtilPackage());
        packages.add(new GraphicsUtilsPackage());
        packages.add(new LocalMusicPackage());
        packages.add(new ColorGrabberPackage());
        packages.add(new PhotoPickerPackage());
        packages.add(new AudioManagerPackage());
        packages.add(new BlurViewPackage());
        packages.add(new CrashPackage());
        packages.add(new UpvotePackage());
        packages.add(new RNCardViewPackage());
        packages.add(new SpringScrollViewPackage());
        packages.add(new RNGestureHandlerPackage());
        packages.add(new RNCWebViewPackage());
        return packages;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes in secondary dex files loadable
        // before onCreate and any library setup run.
        MultiDex.install(this);
    }

    /**
     * Reads the hidden ActivityInfo.isTranslucentOrFloating through reflection, passing it the
     * activity's attributes from the internal Window styleable. Any reflection or lookup failure
     * is caught and gives false. Callers use it on API 26, where a translucent or floating
     * activity that requests a fixed orientation throws.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "MainApplication onCreated");

        // Processes whose name differs from the package name skip the bundle copying, callbacks
        // and SDK setup below.
        if (!isCurrentAppProcess()) {
            this.onSuperCreate();
            return;
        }
        FileUtils.setup(this);
        // Runs before super.onCreate, so the files-directory bundle and version files are already
        // settled when the framework starts.
        checkCoverCopyAssets();
        super.onCreate();
        // 强制竖屏
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle data) {
                Log.e(TAG, activity.getClass().getName() + " onCreated");
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Portrait is forced in every case except a translucent or floating activity on
                // API 26.
                if (!(Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating(activity))) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The class-name check is exact apart from case, so a subclass or any other
                // activity never sets the flag.
                if (!_hasInit
                        && activity.getClass().getName().compareToIgnoreCase("com.tormevex.app.client.MainActivity") == 0) {
                    _hasInit = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e(TAG, activity.getClass().getName() + " onStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e(TAG, activity.getClass().getName() + " onResumed");
                // Each activity resume clears the launcher badge count.
                BadgeUtil.resetBadgeCount(getApplicationContext());

                AppStaticsUtil.onActivityResume(activity);
                // Orientation is locked again on resume in case something changed it after
                // creation, with the same API 26 exception.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (!(Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating(activity))) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                Foreground_IM.getInstance().onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e(TAG, activity.getClass().getName() + " onPaused");

                // The statistics pause is sent only for the navigation activity, while resume is
                // reported for every activity.
                if (activity instanceof com.reactnativenavigation.NavigationActivity) {
                    AppStaticsUtil.onActivityPause(activity);
                }
                Foreground_IM.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e(TAG, activity.getClass().getName() + " onStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.e(TAG, activity.getClass().getName() + " onSaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e(TAG, activity.getClass().getName() + " onDestroyed");
            }
        });
        // SoLoader must be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        sContext = getApplicationContext();

        //Bugly
        mIsEmulator = AppInfoUtil.checkEmu(this);

        initBugly();
        initUMengShare();
        AppStaticsUtil.init(this);
        // Uncaught-exception capture is off on emulators and on for real devices.
        MobclickAgent.setCatchUncaughtExceptions(!mIsEmulator);
        initTencentIM();
    }

    @Override
    public void onTerminate() {
        Log.e(TAG, "MainApplication onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.e(TAG, "MainApplication onTrimMemory");
        super.onTrimMemory(level);
    }

    /**
     * Returns true only if the running-process entry with this PID has exactly the package name. A
     * name with a suffix such as ":push", or no entry for this PID, gives false.
     */
    private boolean isCurrentAppProcess() {
        int currentPID = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        // When getRunningAppProcesses gives null or nothing, AndroidProcesses supplies the list.
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            runningAppProcesses = AndroidProcesses.getRunningAppProcessInfo(this);
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == currentPID) {
                String processName = process.processName;
                if (!TextUtils.isEmpty(processName)) {
                    if (processName.equals(getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports the channel, the package and a version string from getFullAppVersion, for example
     * "2.3.7(230)" or "2.3.7(230)emu" on an emulator. If building the version throws, the
     * exception is logged and crash reporting still starts without those two fields.
     */
    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        String channel = ChannelUtils.getChannelInfo(getApplicationContext());
        strategy.setAppChannel(channel);  //设置渠道
        try {
            strategy.setAppPackageName(getPackageName());
            strategy.setAppVersion(getFullAppVersion() + (mIsEmulator ? "emu" : ""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ReactNativeJS initBugly", e.toString());
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy); //初始化SDK
    }

    /**
     * Combines versionName and versionCode, and replaces the last version segment with subVersion
     * from files/version when one is present. For example, name "2.3.0", code 230 and subVersion
     * "7" give "2.3.7(230)". If the package lookup fails, the result is "(0)". If the name has no
     * dot, the substring throws and the original name is kept.
     */
    private String getFullAppVersion() {
        String version = "";
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
            versionCode = info.versionCode;

            File versionFile = new File(getFilesDir(), "version");
            String subVersion = FileUtil.readJsonFileData(versionFile, "subVersion");
            if (subVersion != null) {
                version = version.substring(0, version.lastIndexOf("."));
                version = version + "." + subVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fullVer = version + "(" + versionCode + ")";
        Log.i("ReactNativeJS fullVer", fullVer);


        return fullVer;
    }

    /**
     * The only work done here is vendor push registration.
     */
    private void initTencentIM() {

        Log.i(TAG, "==============MainApplication======initTencentIM===: ");
        registerPush();
        Log.i(TAG, "====================MainApplication=============setOfflinePushListener. ");
    }

    /**
     * Keeps the files-directory bundle only when files/version exists, the installed versionCode
     * and the recorded bigVersion are both readable, and either the code is below bigVersion, or
     * it is equal and the asset subVersion is at most the files subVersion. For example, code 120,
     * bigVersion 120, asset subVersion 3 and files subVersion 5 keep the newer downloaded files,
     * while code 121 against 120 copies again. Any read or parse exception leaves needCopy true.
     */
    private void checkCoverCopyAssets() {
        Integer versionCode = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean needCopy = true;
        File filesVersionFile = new File(getFilesDir(), "version");
        if (filesVersionFile.exists()) {
            try {
                String assetsSubVersion =  FileUtil.readJsonFileData(getAssets().open("version"), "subVersion");
                File bigVersionFile = new File(getFilesDir(), "bigVersion");
                String bigVersion = FileUtil.readJsonFileData(bigVersionFile, "bigVersion");
                String filesSubVersion = FileUtil.readJsonFileData(filesVersionFile, "subVersion");
                if (versionCode != null && bigVersion != null) {
                    int versionCode1 = versionCode.intValue();
                    int bigVersion1 = Integer.parseInt(bigVersion);

                    if (versionCode1 < bigVersion1 || (versionCode1 == bigVersion1 && Integer.parseInt(assetsSubVersion) <= Integer.parseInt(filesSubVersion))) {
                        needCopy = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Log.i(TAG, needCopy + "..............needCopy2......." + getFilesDir());

        if (needCopy) {
            // Deleting a pending patch stops getJSBundleFile from later replacing the freshly
            // copied bundle with it.
            FileUtils.deleteFile(new File(getFilesDir(), SQNavigationReactNativeHost.PATCH_JSBUNDLE));

            FileUtils.copyAssetFile(SQNavigationReactNativeHost.MAIN_JSBUNDLE, new File(getFilesDir(), SQNavigationReactNativeHost.MAIN_JSBUNDLE));
            FileUtils.copyAssets("drawable-xxhdpi", new File(getFilesDir(), "drawable-xxhdpi"));

            // Records the installed versionCode as bigVersion, which the next launch compares
            // against.
            copyStringToFile(versionCode, new File(getFilesDir(), "bigVersion").getAbsolutePath());
            if (AppInfoUtil.checkEmu(this)) {
                FileUtils.copyAssets("sound", new File(getFilesDir(), "sound"));
            }
            // The version file is written last, so if the process dies before this point
            // files/version is missing and the next launch copies everything again.
            FileUtils.copyAssetFile("version", new File(getFilesDir(), "version"));
        }
    }

    private void initUMengShare() {
        try {
            String channelCode = ChannelUtils.getChannelInfo(this);
            // An empty channel is reported as "none_channel"; any exception during this setup is
            // only logged.
            if (channelCode.length() == 0) {
                channelCode = "none_channel";
            }
            UMConfigure.setLogEnabled(false);
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channelCode, UMConfigure.DEVICE_TYPE_PHONE, null);
            Config.isJumptoAppStore = true;
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(false);
            UMShareAPI.get(this).setShareConfig(config);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerPush() {
        // The manufacturer is lower-cased with an English locale before matching, and the Xiaomi
        // and Huawei branches never both run.
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {
            HMSAgent.init(this);
        }

        // The Meizu check is separate from the manufacturer branches and uses the push SDK's own
        // brand detection.
        if (MzSystemUtils.isBrandMeizu(this)) {
            Log.i(TAG, "===============注册魅族推送服务==========");
            PushManager.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        }
    }

    /**
     * Writes a JSON object such as {"bigVersion":"120"}, replacing the file's contents, and
     * checkCoverCopyAssets parses the value back with Integer.parseInt.
     */
    private void copyStringToFile(Integer versionCode, String path) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bigVersion", versionCode.toString());
            FileUtils.writeFileUTF8(new File(path), jsonObject.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
