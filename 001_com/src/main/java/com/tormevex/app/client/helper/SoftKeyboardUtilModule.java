/*
 * Lets JavaScript change how the current activity's window reacts to the soft keyboard:
 * getConstants hands JS the numeric mode values, and setSoftInputMode applies a chosen value to
 * the window on the UI thread.
 */
package com.tormevex.app.client.helper;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

@ReactModule(name = SoftKeyboardUtilModule.NAME)
public class SoftKeyboardUtilModule extends ReactContextBaseJavaModule {
    public static final String NAME = "SoftKeyboardUtilModule";
    private ReactApplicationContext mReactContext;

  @Override
  public Map<String, Object> getConstants() {
    // Values match the platform WindowManager.LayoutParams SOFT_INPUT_* flags; adjust and state
    // modes use separate bits, so JS can OR one of each, e.g. 16|3 = 19.
    final Map<String, Object> constants = MapBuilder.newHashMap();
    constants.put("SOFT_INPUT_ADJUST_RESIZE", 16);
    constants.put("SOFT_INPUT_ADJUST_PAN", 32);
    constants.put("SOFT_INPUT_ADJUST_UNSPECIFIED", 0);
    constants.put("SOFT_INPUT_STATE_ALWAYS_HIDDEN", 3);
    constants.put("SOFT_INPUT_STATE_ALWAYS_VISIBLE", 5);
    constants.put("SOFT_INPUT_STATE_VISIBLE", 4);
    constants.put("SOFT_INPUT_STATE_HIDDEN", 2);
    return constants;
  }

  public SoftKeyboardUtilModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @ReactMethod
  public void setSoftInputMode(final int mode) {
    final Activity currentActivity = mReactContext.getCurrentActivity();
    // With no current activity, such as when the app is in the background, the request is silently
    // dropped.
    if (currentActivity == null) {
      return;
    }
      // Window changes must run on the UI thread, while React methods are called off it.
      currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          currentActivity.getWindow().setSoftInputMode(mode);
        }
      });
  }

  @Override
  public String getName() {
    // JavaScript looks the module up under this name, which must match the annotation.
    return NAME;
  }
}
