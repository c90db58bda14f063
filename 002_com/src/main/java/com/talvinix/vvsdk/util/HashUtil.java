/*
 * Hashes the text with MD5 over its UTF-8 bytes and writes each of the 16 digest bytes as two
 * lowercase hex digits.
 */
package com.talvinix.vvsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The platform's signature: the MD5 of the UTF-8 text as 32 lowercase hex digits. */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // The mask gives 0 to 255, so byte -1 becomes 255 and prints as ff; %02x pads 10
                // to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
