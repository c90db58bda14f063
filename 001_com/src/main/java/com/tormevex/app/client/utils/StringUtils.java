package com.tormevex.app.client.utils;

/** Text checks. */
public class StringUtils {
    /** True for null, empty or white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
