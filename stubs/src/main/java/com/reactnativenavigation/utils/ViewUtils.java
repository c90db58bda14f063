package com.reactnativenavigation.utils;

import android.content.res.Resources;

/** Stand-in for the navigation fork's view helper. */
public class ViewUtils {
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
