package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

/** Stand-in for React Native Navigation's gateway: it holds the React Native host. */
public class ReactGateway {
    private final ReactNativeHost host;

    public ReactGateway(Application application, boolean isDebug, NavigationReactNativeHost host) {
        this.host = host;
    }

    public ReactNativeHost getReactNativeHost() {
        return host;
    }
}
