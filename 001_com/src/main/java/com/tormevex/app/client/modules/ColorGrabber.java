/*
 * Turns an image named by JavaScript into one hex colour string, returned through a promise.
 * recognizerColorWithPath picks a loader by the path's prefix: it either fetches the image over
 * HTTP or reads it from the app's assets. It then hands the bitmap to Palette and settles the
 * promise from Palette's callback. Every failure path resolves with an empty string rather than
 * rejecting, so callers must test for "" instead of catching an error.
 */
package com.tormevex.app.client.modules;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.palette.graphics.Palette;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@ReactModule(name = "ColorGrabber")
public class ColorGrabber extends ReactContextBaseJavaModule {

    public ColorGrabber(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ColorGrabber";
    }

    @ReactMethod
    private void recognizerColorWithPath(final String imgPath, final Promise promise) {
        Bitmap bitmap;
        Log.i("Color", "===========>imgPath" + imgPath);
        // Any path beginning with "http", which includes "https", goes to the network; every other
        // path is treated as an asset path.
        if (imgPath.startsWith("http")) {
            bitmap = getBitmapFromURL(imgPath);
        } else {
            bitmap = decodeUriAsBitmap(imgPath, 200, 200);
        }
        if (bitmap == null) {
            promise.resolve("");
            Log.i("Color", "===========>bitmap为空");
            return;
        }
        // generate with a listener runs asynchronously, so the promise is settled in onGenerated
        // after this method has already returned.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette == null) {
                    promise.resolve("");
                    return;
                }
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                if (vibrantSwatch != null) {
                    // The vibrant swatch wins over the muted one. The format gives eight hex
                    // digits of ARGB and substring(2) drops the alpha pair, so 0xFF3366CC becomes
                    // "ff3366cc" and then "#3366cc".
                    promise.resolve("#" + String.format("%08x", vibrantSwatch.getRgb()).substring(2));
                } else if (mutedSwatch != null) {
                    promise.resolve("#" + String.format("%08x", mutedSwatch.getRgb()).substring(2));
                } else {
                    promise.resolve("");
                }
            }
        });
    }

    private Bitmap decodeUriAsBitmap(String path, int reqWidth, int reqHeight) {
        // Only the text after the first "files/" and before any second one is used as the asset
        // name. For example, "x/files/img/a.png" opens "img/a.png", and a path with no "files/"
        // returns null.
        String[] array = path.split("files/");
        if (array.length < 2) {
            return null;
        }
        String assetPath = array[1];
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = getCurrentActivity().getResources().getAssets();
            inputStream = assetManager.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // decodeStream yields null for data it cannot decode, and the caller turns that into an
        // empty result.
        bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap;
    }

    private Bitmap getBitmapFromURL(String urlSrc) {
        try {
            Log.e("src", urlSrc);
            URL url = new URL(urlSrc);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream and the finally disconnects, on both success
            // and failure. Any IOException, including a malformed URL, yields null.
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                Log.e("Bitmap", "returned");
                return myBitmap;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
            return null;
        }
    }
}
