package com.talvinix.vvpay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 as 32 lower-case hex digits, the signature of platform requests. */
public class MD5 {
    public static String md5LowerCase32(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
