package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.reactnativenavigation.react.ReactGateway;

import java.util.List;

/**
 * Stand-in for React Native Navigation's application (the app uses a fork of it): it keeps the
 * running instance and the gateway that holds the React Native host.
 */
public abstract class NavigationApplication extends Application implements ReactApplication {
    public static NavigationApplication instance;
    private ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        reactGateway = createReactGateway();
    }

    /** The fork's entry for processes that skip navigation: only Application.onCreate runs. */
    public void onSuperCreate() {
        super.onCreate();
    }

    protected ReactGateway createReactGateway() {
        return new ReactGateway(this, isDebug(), new NavigationReactNativeHost(this));
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactGateway.getReactNativeHost();
    }

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();
}
