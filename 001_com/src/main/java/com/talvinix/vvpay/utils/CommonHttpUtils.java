/*
 * Sends a URL-encoded form POST on a new thread and reports either the body, decoded as UTF-8, or
 * a failure to the callback. Both callbacks run on that background thread, so callers that touch
 * views must hand over to the main thread, for example with HandlerUtil. Each request gets its own
 * thread, with no queue or retry.
 */
package com.talvinix.vvpay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form POSTs to the platform, answered on a background thread. */
public class CommonHttpUtils {

    public interface Callback {
        void onRequestSuccess(String body);

        void onRequestFailure();
    }

    public static void doHttpPostAsyn(final String url, final Map<String, String> params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each read give up after 10 seconds; a timeout lands in the
                    // catch below and counts as failure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(UrlUtils.mapToUrlParam(params, "utf-8").getBytes(StandardCharsets.UTF_8));
                    }
                    // Only status 200 counts as success; any other status, including other 2xx
                    // codes, reports failure without reading the body.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onRequestFailure();
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream read = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((n = in.read(buffer)) > 0) {
                            read.write(buffer, 0, n);
                        }
                        body = new String(read.toByteArray(), StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    LogUtils.e("http " + url + ": " + e);
                    callback.onRequestFailure();
                    return;
                }
                callback.onRequestSuccess(body);
            }
        }, "CommonHttpUtils").start();
    }
}
