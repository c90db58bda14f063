package com.tencent.av.sdk;

/** Stand-in for the AV SDK's completion callback: 0 is success. */
public interface AVCallback {
    void onComplete(int result, String errorMsg);
}
