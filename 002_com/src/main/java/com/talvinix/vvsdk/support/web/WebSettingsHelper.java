package com.talvinix.vvsdk.support.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** A page view's settings as the SDK's pages need them: script, storage, fitted to the screen. */
public final class WebSettingsHelper {
    private WebSettingsHelper() {
    }

    public static WebSettings getSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return settings;
    }
}
