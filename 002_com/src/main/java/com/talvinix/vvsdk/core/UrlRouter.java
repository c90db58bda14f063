package com.talvinix.vvsdk.core;

import android.content.Intent;
import android.net.Uri;

import com.talvinix.vvsdk.constants.SdkConstants;
import com.talvinix.vvsdk.core2.AppContextHolder;

/** Follows the SDK's own links from its pages: a pay result (its "status") or a redirect to another app or page (its "url"). */
public final class UrlRouter {
    private static final UrlRouter INSTANCE = new UrlRouter();

    public static UrlRouter getInstance() {
        return INSTANCE;
    }

    public void route(String url) {
        Uri uri = Uri.parse(url);
        if (url.startsWith(SdkConstants.SCHEME_PAY_RESULT)) {
            String status = uri.getQueryParameter("status");
            PayStatus.report(status == null ? 0 : Integer.parseInt(status));
        } else if (url.startsWith(SdkConstants.SCHEME_PAY_REDIRECT) && uri.getQueryParameter("url") != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.get().startActivity(intent);
        }
    }
}
