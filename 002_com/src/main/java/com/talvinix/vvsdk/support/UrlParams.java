package com.talvinix.vvsdk.support;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A URL's query as a map, and a map as a query. */
public final class UrlParams {
    private UrlParams() {
    }

    /** The query parameters of a URL, decoded, in their order; a repeated name keeps its last value. */
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** "k=v&k=v" as they stand. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    /** "k=v&k=v" with each value URL-encoded in the charset. */
    public static String toEncodedQuery(Map<?, ?> params, String charset) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return query.toString();
    }
}
