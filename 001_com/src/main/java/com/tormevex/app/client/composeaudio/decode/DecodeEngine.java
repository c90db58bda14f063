/*
 * Decodes the first audio track of a file into memory with MediaExtractor and MediaCodec. It
 * averages the channels to mono, resamples linearly to the requested rate over a time window, and
 * writes 16-bit little-endian PCM with the mono signal copied into every output channel. toMp3
 * streams a raw PCM file through LameMp3 in 8 KB blocks. The shared instance holds no state; all
 * work happens in locals.
 */
package com.tormevex.app.client.composeaudio.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.tormevex.app.client.composeaudio.tool.FileFunction;
import com.tormevex.app.client.composeaudio.tool.LameMp3;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns audio files into raw 16-bit PCM with the platform's extractor and decoder (mixed down and
 * resampled to what the caller asks), and raw PCM into MP3.
 */
public class DecodeEngine {
    private static final DecodeEngine INSTANCE = new DecodeEngine();

    public static DecodeEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes seconds startSecond to endSecond of src (to the end when endSecond is not after
     * startSecond) into dst as little-endian PCM with the given channels, bytes per sample (2) and
     * sample rate.
     */
    public boolean decodeToPCM(String src, String dst, int startSecond, int endSecond, int channels,
                               int bytesPerSample, int sampleRate) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(src);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is used; a file with no
            // audio track returns false.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                    break;
                }
            }
            if (format == null) {
                return false;
            }
            // The decoder is chosen by the track's MIME type and configured with no surface, so
            // its output comes back in byte buffers.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // The whole decoded stream is held in memory before cutting: 60 s of 44100 Hz stereo
            // is 60 * 44100 * 2 * 2 = about 10.6 MB.
            byte[] decoded = decode(extractor, codec);
            // Rate and channel count come from the extractor's track format.
            int srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            writePcm(decoded, srcRate, srcChannels, dst, startSecond, endSecond, channels, sampleRate);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }

    private static byte[] decode(MediaExtractor extractor, MediaCodec codec) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        // Feeds and drains in one loop. Each turn waits up to 10 ms for an input slot and 10 ms
        // for output, until the decoder flags end of stream.
        while (!outputDone) {
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means the track is exhausted; an empty buffer flagged end of
                    // stream is then queued so the decoder flushes what it holds.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, 10000);
            // Negative results, such as timeouts and format or buffer change notices, are skipped
            // and the loop tries again.
            if (out >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(out);
                byte[] chunk = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(chunk);
                pcm.write(chunk, 0, chunk.length);
                codec.releaseOutputBuffer(out, false);
                // The flagged last buffer is still written before the loop ends.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        return pcm.toByteArray();
    }

    /** Mixes down, resamples (linear) and cuts decoded 16-bit PCM, then writes it. */
    private static void writePcm(byte[] decoded, int srcRate, int srcChannels, String dst, int startSecond,
                                 int endSecond, int channels, int sampleRate) throws Exception {
        ByteBuffer samples = ByteBuffer.wrap(decoded).order(ByteOrder.LITTLE_ENDIAN);
        // A frame is one 2-byte sample per channel: 4096 bytes of stereo give 4096 / 2 / 2 = 1024
        // frames.
        int frames = decoded.length / 2 / srcChannels;
        double[] mono = new double[frames];
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int c = 0; c < srcChannels; c++) {
                sum += samples.getShort((f * srcChannels + c) * 2);
            }
            // Averaging gives one mono value per frame; a left of 1000 and a right of -200 become
            // 400.
            mono[f] = sum / srcChannels;
        }
        double seconds = frames / (double) srcRate;
        // An endSecond past the audio is clamped to its length, and an endSecond not after
        // startSecond means to the end. For 10.5 s of audio, start 2 and end 0 give an end of
        // 10.5.
        double end = endSecond > startSecond ? Math.min(endSecond, seconds) : seconds;
        // The output length is the window times the target rate: (10.5 - 2) * 16000 = 136000
        // frames. A start past the end gives 0 frames and an empty file.
        int outFrames = (int) Math.max(0, (end - startSecond) * sampleRate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            // Maps output frame i to a fractional source frame. At 16000 Hz out, 44100 Hz in and
            // start 2, frame 1 sits at (2 + 1/16000) * 44100 = 88202.76.
            double position = (startSecond + i / (double) sampleRate) * srcRate;
            int index = (int) position;
            double current = mono[Math.min(index, frames - 1)];
            double next = index + 1 < frames ? mono[index + 1] : current;
            // Linear interpolation: position 88202.76 lies 76% of the way from mono[88202] to
            // mono[88203]. At the last source frame, next repeats current.
            double value = current + (next - current) * (position - index);
            for (int c = 0; c < channels; c++) {
                // Clamped to the 16-bit range before the cast, so a loud value can't wrap to the
                // opposite sign. The same value goes to every output channel.
                out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
            }
        }
        // Written in one go, after the helper creates any missing folders. If the file can't be
        // opened, the helper returns null and the write fails into decodeToPCM's catch, giving
        // false.
        try (FileOutputStream stream = FileFunction.GetFileOutputStreamFromFile(dst)) {
            stream.write(out.array());
        }
    }

    /** Encodes a raw 16-bit PCM file as MP3. */
    public boolean toMp3(String pcmFile, String mp3File, int inSampleRate, int channels, int outSampleRate,
                         int bitRate, int quality) {
        try (FileInputStream in = FileFunction.GetFileInputStreamFromFile(pcmFile);
             FileOutputStream out = FileFunction.GetFileOutputStreamFromFile(mp3File)) {
            // The encoder lives in LameMp3's static fields, so only one conversion can run at a
            // time.
            LameMp3.lameInit(inSampleRate, channels, outSampleRate, bitRate, quality);
            byte[] buffer = new byte[8192];
            short[] shorts = new short[buffer.length / 2];
            // Sized above LAME's guideline of 1.25 times the samples plus 7200 bytes: 4096 samples
            // need 12320, and this gives 7200 + 8192 * 1.25 = 17440.
            byte[] mp3 = new byte[(int) (7200 + buffer.length * 1.25)];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // An odd trailing byte of a read is dropped; 8192 bytes give 4096 samples.
                int count = read / 2;
                ByteBuffer.wrap(buffer, 0, count * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts, 0, count);
                // count / channels is samples per channel, so 4096 stereo samples are 2048 per
                // channel.
                int written = LameMp3.lameEncode(shorts, shorts, count / channels, mp3);
                out.write(mp3, 0, written);
            }
            // The flush writes the encoder's last frames before it is closed.
            out.write(mp3, 0, LameMp3.lameFlush(mp3));
            LameMp3.lameClose();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
