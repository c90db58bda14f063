/*
 * Connects the Shake singleton to JavaScript. addShakeListener registers this module's single
 * listener for the current activity. Each detected shake then emits an "onShakeListener" device
 * event carrying state 1. removeShakeListener unregisters it, taking no listener argument.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tormevex.app.client.shake.Shake;

@ReactModule(name = ShakeModule.NAME)
public class ShakeModule extends ReactContextBaseJavaModule {
public static final String NAME = "ShakeModule";
    public ShakeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    private void sendEvent(String eventName, WritableMap params) {
        try {
            // Any exception from looking up the emitter or emitting is printed rather than thrown,
            // so a failed emit never propagates back into the Shake caller.
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One listener instance per module, so repeated addShakeListener calls pass the same object
     * each time.
     */
    Shake.ShakeListener listener = new Shake.ShakeListener() {
        @Override
        public void shake() {
            WritableMap infoMap = Arguments.createMap();
            infoMap.putInt("state", 1);
            sendEvent("onShakeListener", infoMap);
        }
    };

    @ReactMethod
    public void addShakeListener() {
            Shake.getInstance(getCurrentActivity()).addShakeCallBackListener(listener);
    }

    @ReactMethod
    public void removeShakeListener() {
        Shake.getInstance(getCurrentActivity()).removeShakeCallBackListener();
    }

    @Override
    public String getName() {
        return "ShakeModule";
    }

}
