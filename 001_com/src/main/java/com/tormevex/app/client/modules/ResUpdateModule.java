/*
 * Lets JavaScript restart the app's JavaScript through reloadJS. On the UI thread, it first
 * broadcasts the react-native-navigation reload action from the current activity. It then clears
 * the application's ReactNativeHost and starts a new React context in the background. Each step
 * has its own try block, so a failed broadcast, for example with no current activity, does not
 * stop the rebuild.
 */
package com.tormevex.app.client.modules;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.reactnativenavigation.NavigationApplication;

import java.util.Map;

@ReactModule(name = "ResUpdateModule")
public class ResUpdateModule extends ReactContextBaseJavaModule {

    public ResUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        return constants;
    }

    @ReactMethod
    public void reloadJS() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //react-native-navigation 的重启是通过广播机制实现的
                try {
                    Intent intent = new Intent("com.reactnativenavigation.broadcast.RELOAD");
                    getCurrentActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //用临时 bundle 重建 React 上下文
                try {
                    rebuildReactContext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void rebuildReactContext() throws Exception {
        // The bundle must already be written to files/temp_main.jsbundle before reloadJS is
        // called. The file name is fixed.
        // A new instance manager takes its bundle from getJSBundleFile, which promotes the temp file.
        NavigationApplication.instance.getReactNativeHost().clear();
        NavigationApplication.instance.getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
    }

    @Override
    public String getName() {
        return "ResUpdateModule";
    }
}
