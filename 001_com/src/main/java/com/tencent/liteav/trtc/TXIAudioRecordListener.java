/*
 * Callbacks that report a record error code with message, or deliver encoded audio with timestamp
 * and format.
 */
package com.tencent.liteav.trtc;

public interface TXIAudioRecordListener {
    void onRecordError(int errCode, String errMsg);

    void onRecordEncData(byte[] encData, long timeStamp, int sampleRate, int channels, int bitsPerSample);
}
