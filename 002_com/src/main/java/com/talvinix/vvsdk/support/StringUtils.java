package com.talvinix.vvsdk.support;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.talvinix.vvsdk.open.PayInfo;

/** Checks of the game's input. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Null or empty. */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** An http or https address. */
    public static boolean isUrl(String text) {
        return !isEmpty(text) && (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text));
    }

    /** An address that can be loaded (http or https, with a host). */
    public static boolean isValidUrl(String text) {
        return isUrl(text) && URLUtil.isValidUrl(text) && android.net.Uri.parse(text).getHost() != null;
    }

    /** A payment can be asked for: a price above 0, a product, and the paying role and its server. */
    public static boolean checkPayInfo(PayInfo payInfo) {
        return payInfo != null && payInfo.getPrice() > 0 && !isEmpty(payInfo.getProductId())
                && !isEmpty(payInfo.getRoleId()) && !isEmpty(payInfo.getServerId());
    }
}
