/*
 * Shows a payment web page in a WebView, loading either HTML text or an address passed in the same
 * "KEY_URL" extra. The static field lets other code reach the live instance while it exists. Link
 * handling and file picking go to the H5 clients.
 */
package com.talvinix.vvpay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talvinix.vvpay.utils.webview.H5WebChromeClient;
import com.talvinix.vvpay.utils.webview.H5WebSettings;
import com.talvinix.vvpay.utils.webview.H5WebViewClient;

/** A page the pay page opens beside it: HTML it hands over, or an address. */
public class VVPayWebActivity extends Activity {
    public static VVPayWebActivity vvPayWebActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the page starts loading, so the instance is reachable as soon as its page
        // runs.
        vvPayWebActivity = this;
        setContentView(R.layout.ml_activity_vvpay);
        WebView webView = (WebView) findViewById(R.id.wv_content);
        H5WebSettings.initDefaultWebViewSetting(webView);
        webView.setWebViewClient(new H5WebViewClient(this));
        webView.setWebChromeClient(new H5WebChromeClient(this));
        String content = getIntent().getStringExtra("KEY_URL");
        // Only the exact type "HTML" renders the extra as markup; any other or missing type loads
        // it as an address.
        if ("HTML".equals(getIntent().getStringExtra("KEY_TYPE"))) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops a newer instance, created before this one is destroyed, from having its
        // reference cleared.
        if (vvPayWebActivity == this) {
            vvPayWebActivity = null;
        }
    }
}
