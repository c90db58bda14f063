package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvinix.vvsdk.support.web.WebSettingsHelper;

/** A page over the game (the agreement page): it closes when the page ends with an sqsdk:// link, or on back. */
public class AtyPopupH5 extends AtyBaseWithNoFlow {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so BaseActivity registers this screen as the SDK's current
        // context before the page loads.
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        WebSettingsHelper.getSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("sqsdk://")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
    }

    public static void start(Activity context, int type, String url) {
        context.startActivity(new Intent(context, AtyPopupH5.class).putExtra("KEY_TYPE", type).putExtra("KEY_URL", url));
    }
}
