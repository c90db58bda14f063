package com.talvinix.vvpay.utils;

import com.tormevex.app.client.utils.MD5Util;

/** MD5 as 32 lower-case hex digits, the signature of platform requests. */
public class MD5 {
    public static String md5LowerCase32(String text) {
        return MD5Util.md5(text);
    }
}
