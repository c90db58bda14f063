/*
 * Wraps a jump3r LameEncoder kept in static fields: lameInit creates it, lameEncode and lameFlush
 * use it, and lameClose releases it, in that order. Input is signed 16-bit little-endian PCM at
 * the given rate. One channel gives mono output, and more give joint stereo.
 */
package com.tormevex.app.client.composeaudio.tool;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/** MP3 encoding of 16-bit PCM, by the pure-Java LAME port (jump3r); one encoder at a time. */
public class LameMp3 {
    private static LameEncoder encoder;
    /**
     * Kept from lameInit because lameEncode needs it to interleave the samples.
     */
    private static int channels;

    public static void lameInit(int inSampleRate, int numChannels, int outSampleRate, int bitRate, int quality) {
        channels = numChannels;
        AudioFormat pcm = new AudioFormat(inSampleRate, 16, numChannels, true, false);
        encoder = new LameEncoder(pcm, bitRate, numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples (per channel); the right channel is used for stereo only. Returns the MP3 bytes written. */
    public static int lameEncode(short[] left, short[] right, int samples, byte[] mp3buf) {
        // Interleaves the channels as little-endian bytes, low byte first and then the high byte
        // from the shift; for stereo, sample i takes left[i] and then right[i].
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short sample = c == 0 ? left[i] : right[i];
                pcm[p++] = (byte) sample;
                pcm[p++] = (byte) (sample >> 8);
            }
        }
        int written = 0;
        int chunk = encoder.getPCMBufferSize();
        // The PCM is fed in chunks of getPCMBufferSize bytes, and each chunk's MP3 bytes are
        // appended to mp3buf at the running offset, so mp3buf has to hold all of them.
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int length = Math.min(chunk, pcm.length - offset);
            byte[] out = new byte[encoder.getMP3BufferSize()];
            int n = encoder.encodeBuffer(pcm, offset, length, out);
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    public static int lameFlush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void lameClose() {
        encoder.close();
        // After this, lameInit has to run again before any further encoding.
        encoder = null;
    }
}
