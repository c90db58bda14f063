/*
 * Parses query strings into maps that keep their order, builds them back, and checks for http and
 * https addresses.
 */
package com.talvinix.vvpay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query strings of the pay links. */
public class UrlUtils {

    /** The "k=v&..." pairs after the '?' (or of the whole text when it has none), decoded. */
    public static Map<String, String> parseUrlParam(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        // Only the text after the first '?' is read; with no '?', the whole text is taken as the
        // query, as in "appId=a&path=b".
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty key are skipped, so "a=1&=2&b" gives only {a=1}. A
            // later duplicate key replaces the earlier value.
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static boolean isHttpUrlValid(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && url.length() > 8;
    }

    public static String mapToUrlParam(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys are written as they are and only values are encoded; a null value becomes the
            // text "null" through String.valueOf.
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
        }
        return query.toString();
    }
}
