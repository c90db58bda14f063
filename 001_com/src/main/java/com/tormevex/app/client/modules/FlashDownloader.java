/*
 * Exposes FlashViewDownloader to JavaScript as a single promise-returning download call. The
 * downloader is created once per module instance with the React context. Each downloadAnimFile
 * call passes a callback that resolves the promise with the boolean result and drops progress
 * updates.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.zenravo.view.FlashViewDownloader;

@ReactModule(name = FlashDownloader.NAME)
public class FlashDownloader extends ReactContextBaseJavaModule {
    public static final String NAME = "FlashDownloader";
    private FlashViewDownloader mDownloader;

    public FlashDownloader(ReactApplicationContext reactContext) {
        super(reactContext);
        mDownloader = new FlashViewDownloader(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void downloadAnimFile(
            String url, String path, Boolean overwrite, final Promise promise
    ) {
        // The promise is never rejected here. It settles only when the downloader calls
        // onComplete, and false is its only failure signal.
        mDownloader.downloadAnimFile(
                url,
                path,
                overwrite,
                new FlashViewDownloader.DownloadCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        promise.resolve(result);
                    }

                    @Override
                    public void onProgress(float percent) {

                    }
                }
        );
    }
}
