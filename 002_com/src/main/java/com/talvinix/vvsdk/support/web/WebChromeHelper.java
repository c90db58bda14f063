/*
 * A WebChromeClient that puts the page's title and progress into views the screen binds, both
 * optional. It also runs the page's file picker through the activity. onShowFileChooser keeps the
 * page's callback and starts a chooser for a result. The activity must pass its onActivityResult
 * here so the callback gets the chosen files.
 */
package com.talvinix.vvsdk.support.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Shows a page's title and loading progress in the screen's views, and lets the page pick files. */
public class WebChromeHelper extends WebChromeClient {
    private static final int REQUEST_FILE = 0x5670;
    private final Activity activity;
    private TextView titleView;
    private ProgressBar progressBar;
    private ValueCallback<Uri[]> fileCallback;

    public WebChromeHelper(Activity activity) {
        this.activity = activity;
    }

    public void bindTitle(TextView titleView) {
        this.titleView = titleView;
    }

    public void bindProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar hides once loading reaches 100 and shows again when a new load reports less.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Only one pick is held at a time, so a second request replaces the first one's callback.
        fileCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && fileCallback != null) {
            fileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            // Clearing the callback stops a later result with this request code from answering the
            // page twice. A cancelled pick passes parseResult's null, so the page can ask again.
            fileCallback = null;
        }
    }
}
