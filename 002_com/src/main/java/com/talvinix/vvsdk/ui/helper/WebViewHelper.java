/*
 * Wraps a web view of any WebView subtype. setup hides both scroll bars and installs a download
 * listener, either the caller's or a fallback that hands the file address to whatever app handles
 * ACTION_VIEW for it.
 */
package com.talvinix.vvsdk.ui.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/** Sets up an SDK page view: files the page offers go to the given listener, or to the system's browser. */
public class WebViewHelper<T extends WebView> {
    private final T webView;

    public WebViewHelper(T webView) {
        this.webView = webView;
    }

    public void setup(DownloadListener downloadListener) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A null listener selects the fallback.
        webView.setDownloadListener(downloadListener != null ? downloadListener : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // NEW_TASK is added because the view's context need not be an activity. If no
                    // app can open the address, the error is printed and the download is dropped.
                    webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
