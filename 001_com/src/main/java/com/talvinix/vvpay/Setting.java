/*
 * Static SDK configuration: log settings plus the H5 pay base URL, the referer and the API base.
 * The host sets these before paying, and the getters build full endpoint URLs from them.
 */
package com.talvinix.vvpay;

import android.text.TextUtils;

public class Setting {


    /**
     * 日志信息TAG
     */
    public static final String LOG_TAG = "VVPay";

    /**
     * 日志开关
     */
    public static final boolean LOG_SWITCH = true;

    private static String h5PayUrl;

    private static String h5PayReferer;

    private static String apiUrl;

    public static void setApiUrl(String apiUrl) {
        Setting.apiUrl = apiUrl;
    }


    public static void setH5PayUrl(String h5PayUrl) {
        Setting.h5PayUrl = h5PayUrl;
    }

    public static void setH5PayReferer(String h5PayReferer) {
        Setting.h5PayReferer = h5PayReferer;
    }

    public static String getVVPayUrl() {
        if (TextUtils.isEmpty(h5PayUrl)) {
            return "";
        }
        // A missing trailing slash is added to the stored base, so base "x" yields "x/pay/payInfo"
        // and later calls find the slash already present.
        if (!h5PayUrl.endsWith("/")) {
            h5PayUrl += "/";
        }
        return h5PayUrl + "pay/payInfo";
    }

    public static String getVVSuccessUrl() {
        if (TextUtils.isEmpty(h5PayUrl)) {
            return "";
        }
        if (!h5PayUrl.endsWith("/")) {
            h5PayUrl += "/";
        }
        return h5PayUrl + "pay/vvpaysuccess";
    }

    public static String getH5PayReferer() {
        if (TextUtils.isEmpty(h5PayReferer)) {
            // Without an explicit referer the H5 base URL is returned instead, and that may itself
            // be null.
            return h5PayUrl;
        }
        return h5PayReferer;
    }

    /**
     * apiUrl is joined as it stands, with no slash added or trimmed.
     */
    public static String getQueryOrderApi() {
        return apiUrl + "/QueryOrderState.do";
    }

}
