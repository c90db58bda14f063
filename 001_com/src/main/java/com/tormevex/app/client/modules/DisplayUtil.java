/*
 * Multiplies dp by the screen density and rounds to the nearest pixel: 10 dp at density 2.75 gives
 * 27.5 + 0.5, so 28 px.
 */
package com.tormevex.app.client.modules;

import android.content.Context;

/** Converts layout sizes. */
public class DisplayUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
