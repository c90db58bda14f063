package com.meituan.android.walle;

/** Stand-in for Walle's error: the APK has no APK Signing Block (it is signed with v1 only). */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
