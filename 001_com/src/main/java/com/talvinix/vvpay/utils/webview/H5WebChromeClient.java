/*
 * Opens the system chooser for a page's file input and returns the picked URIs to the page. The
 * result arrives at the hosting activity, which has to pass it to onActivityResult here. Returning
 * true tells the WebView that this client will answer the callback.
 */
package com.talvinix.vvpay.utils.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Lets a page pick files: the system chooser opens, and its answer goes back to the page. */
public class H5WebChromeClient extends WebChromeClient {
    private static final int REQUEST_FILE = 0x5a;
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public H5WebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Only one pending callback is kept, so a second chooser opened before an answer replaces
        // the first.
        filePathCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared after one answer. On cancel, parseResult gives null, which still completes the
        // page's request.
        filePathCallback = null;
    }
}
