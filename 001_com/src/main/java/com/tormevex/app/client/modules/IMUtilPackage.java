/*
 * Registers MediaModule and RecorderModule lazily: each ModuleSpec holds a Provider that builds
 * its module with the given context only when React Native first asks for it. Metadata about both
 * modules comes from the companion IMUtilPackage$$ReactModuleInfoProvider class rather than from
 * the modules themselves.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class IMUtilPackage  extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(
                        MediaModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new MediaModule(context);
                            }
                        }
                )
                , ModuleSpec.nativeModuleSpec(
                        RecorderModule.class,
                        new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return new RecorderModule(context);
                            }
                        }
                )
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The lookup loads a class named after this one with "$$ReactModuleInfoProvider" appended.
        // Renaming or moving this class without its companion breaks the module info lookup.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
