/*
 * Applies a patch file to a JS bundle in the app's files directory through PatchUtils. The first
 * call copies main.jsbundle to temp_main.jsbundle, and later calls reuse the existing copy.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.tormevex.app.client.utils.FileUtils;

import java.io.File;
import java.util.Map;

@ReactModule(name = PatchModule.NAME)
public class PatchModule extends ReactContextBaseJavaModule {
    public static final String NAME = "PatchModule";

    public PatchModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();

        return constants;
    }

    @ReactMethod
    public void patch( String oldPath,  String newPath,  String patchPath, final Promise promise) {
        File dir = getReactApplicationContext().getFilesDir();
        File tempFile =  new File(dir, "temp_main.jsbundle");
        // If the copy cannot be made, JS gets -1 and no patch is attempted.
        if (!tempFile.exists()) {
            File originFile = new File(dir, "main.jsbundle");
            try {
                FileUtils.copyFile(originFile, tempFile);
            } catch (Exception e) {
                e.printStackTrace();
                promise.resolve(-1);
                return;
            }
        }


        // The temp copy is passed as both the source and the output of the patch, and the promise
        // resolves with whatever PatchUtils.patch returns.
        promise.resolve(PatchUtils.patch(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), patchPath));
    }

    @Override
    public String getName() {
        return NAME;
    }
}
