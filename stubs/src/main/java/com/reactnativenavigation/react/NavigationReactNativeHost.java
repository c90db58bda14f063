package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.reactnativenavigation.NavigationApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native Navigation's host: a real ReactNativeHost that gives React Native the
 * core package and the application's own packages.
 */
public class NavigationReactNativeHost extends ReactNativeHost {
    private final NavigationApplication application;

    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
        this.application = application;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return application.isDebug();
    }

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        packages.addAll(application.createAdditionalReactPackages());
        return packages;
    }
}
