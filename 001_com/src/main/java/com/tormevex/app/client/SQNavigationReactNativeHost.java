/*
 * Gives the navigation framework the "index" entry module and a JS bundle path in the app's files
 * directory. On each getJSBundleFile call, any pending temp_main.jsbundle is copied over
 * main.jsbundle and then deleted, so a downloaded patch takes effect once.
 */
package com.tormevex.app.client;

import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.tormevex.app.client.utils.FileUtils;

import java.io.File;

public class SQNavigationReactNativeHost extends NavigationReactNativeHost {

    public static final String PATCH_JSBUNDLE = "temp_main.jsbundle";
    public static final String MAIN_JSBUNDLE = "main.jsbundle";

    public SQNavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }

    @Override
    public String getJSMainModuleName() {
        return "index";
    }

    @Override
    public String getBundleAssetName() {
        return MAIN_JSBUNDLE;
    }

    /**
     * If the patch exists, it is copied onto main.jsbundle and then deleted even when the copy
     * throws, so a failed patch is not retried.
     */
    @Override
    public String getJSBundleFile() {
        File filesDir = getApplication().getFilesDir();
        File mainFile = new File(filesDir, MAIN_JSBUNDLE);
        // Patch main.js
        File jsBundle = new File(filesDir, PATCH_JSBUNDLE);
        if (jsBundle.exists()) {
            // 使用最新的 JS 文件 替换 main.jsbundle 文件
            try {
                FileUtils.copyFile(jsBundle, mainFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 如果补丁文件存在，就删除掉
            FileUtils.deleteFile(jsBundle);
        }
        // Returning null when main.jsbundle is missing makes React Native fall back to the asset
        // named by getBundleAssetName.
        return mainFile.exists() ? mainFile.getAbsolutePath() : null;
    }
}
