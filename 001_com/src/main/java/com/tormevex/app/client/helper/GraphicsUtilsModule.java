/*
 * Measures how wide a string would render at a given font size, in density-independent units, and
 * returns the width to React Native JavaScript through measureText, which wraps the static
 * getTextWidth that native code can also call.
 */
package com.tormevex.app.client.helper;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;

@ReactModule(name = "GraphicsUtilsModule")
public class GraphicsUtilsModule extends ReactContextBaseJavaModule {
    public static final String NAME = "GraphicsUtilsModule";
    private ReactApplicationContext mReactContext;

    public GraphicsUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @ReactMethod
    public void measureText(String text, float textSize, Promise promise) {
        promise.resolve(getTextWidth(mReactContext, text, textSize));
    }

    /**
     * Converts the sp size to pixels and rounds up before measuring, then converts the pixel width
     * back to dp. For example at density 2 and font scale 1, size 14 becomes 28 px, and a 56 px
     * wide string resolves as 28.
     */
    public static float getTextWidth(Context context, String text, float textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        textPaint.setTextSize((int) Math.ceil(PixelUtil.toPixelFromSP(textSize)));
        return PixelUtil.toDIPFromPixel(textPaint.measureText(text));
    }
    @Override
    public String getName() {
        return NAME;
    }
}
