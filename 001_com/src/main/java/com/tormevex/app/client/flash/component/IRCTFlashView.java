/*
 * Extends IFlashView with React Native host lifecycle callbacks, a download URL, setup from props,
 * and frame texture replacement.
 */
package com.tormevex.app.client.flash.component;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;

public interface IRCTFlashView extends IFlashView, LifecycleEventListener {
    void setFlashZipUrl(String flashZipUrl);
    void reactPropSetup();
    void onHostDestroy();
    void replaceFrameTexture(ReadableArray arr);
}
