package com.talvinix.vvpay.utils.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** What the pay pages need from the browser: scripts, storage, mixed content. */
public class H5WebSettings {
    public static void initDefaultWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
