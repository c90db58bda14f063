package com.tormevex.app.client.example;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's microphone, in place of Robolectric's own: it hears a 440 Hz tone, in real
 * time, and answers the smallest buffer in whole frames, as a device does.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    private long frame;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return audioFormat == AudioFormat.ENCODING_PCM_16BIT ? sampleRate / 4 * 2 * channelCount : AudioRecord.ERROR_BAD_VALUE;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] buffer, int offset, int length, boolean blocking) {
        try {
            Thread.sleep(Math.max(1, length * 1000L / (44100 * 2)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = offset; i + 1 < offset + length; i += 2, frame++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / 44100.0));
            buffer[i] = (byte) sample;
            buffer[i + 1] = (byte) (sample >> 8);
        }
        return length;
    }
}
