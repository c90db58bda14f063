/*
 * Adds no native modules and registers two view managers with React Native, one for the pusher
 * view and one for the player view, under the names their getName methods return.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tormevex.app.client.live.component.TXVideoPlayerManager;
import com.tormevex.app.client.live.component.TXVideoPusherManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LivePackages implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The shared immutable empty list; no modules come from this package.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // New pusher and player managers are built on every call, in a fixed-size list.
        return Arrays.<ViewManager>asList(new TXVideoPusherManager(), new TXVideoPlayerManager());
    }
}
