/*
 * Bridges audio recording to JavaScript as "RecorderModule" by delegating to the RecorderUtil
 * singleton. Both methods run on the UI thread and settle their promise there: startRecording with
 * 0 or a rejection with code "-1", stopRecording with the duration in whole seconds or -1.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

@ReactModule(name = "RecorderModule")
public class RecorderModule extends ReactContextBaseJavaModule {

    public RecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        return constants;
    }

    @ReactMethod
    public void startRecording(String filePath , Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rejects when RecorderUtil could not prepare or start the recorder.
                if (RecorderUtil.getInstance().startRecording(filePath)) {
                    promise.resolve(0);
                } else {
                    promise.reject("-1" , "录音失败");
                }
            }
        });
    }

    @ReactMethod
    public void stopRecording(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int duration = RecorderUtil.getInstance().stopRecording();
                // A -1 from RecorderUtil (nothing recording, or stop failed) is resolved, not
                // rejected, so JS must check the value.
                promise.resolve(duration);
            }
        });
    }

    @Override
    public String getName() {
        return "RecorderModule";
    }
}
