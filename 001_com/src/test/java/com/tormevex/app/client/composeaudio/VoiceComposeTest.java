/*
 * Runs recording through AudioManagerModule via JsHost, both alone and over a music file. The
 * tests check that an MP3 comes out, that a second start is refused, and that cancelling stops the
 * music. The last test calls the sample-mixing helper directly with hand-built byte pairs, reusing
 * one WeightShortRet so the gain factor carries over from call to call.
 */
package com.tormevex.app.client.composeaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.tormevex.app.client.composeaudio.tool.CommonFunction;
import com.tormevex.app.client.composeaudio.tool.WeightShortRet;
import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.modules.MediaUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Recording a voice, mixing it with music into an MP3 (AudioManagerModule), and the mix itself. */
@RunWith(RobolectricTestRunner.class)
public class VoiceComposeTest {

    /** Two seconds of a 22.05 kHz stereo tone as a WAV file, put on the device. */
    private static File music(JsHost host) throws Exception {
        // 44100 frames of 4 bytes each, two 16-bit channels, so the data chunk is 176400 bytes
        // after a 44-byte header.
        int frames = 22050 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the RIFF size of 36 plus the data size, a 16-byte fmt chunk,
        // format 1, 2 channels, 22050 Hz, 88200 bytes per second, 4-byte frames, 16 bits per
        // sample, then the data size.
        wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(22050).putInt(22050 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // A 220 Hz sine at amplitude 6000, the same on both channels and well inside the
            // 16-bit range.
            short sample = (short) (6000 * Math.sin(2 * Math.PI * 220 * i / 22050.0));
            wav.putShort(sample).putShort(sample);
        }
        File local = File.createTempFile("music", ".wav");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(wav.array());
        }
        host.push(local, "/sdcard/music.wav");
        return new File(JsHost.devicePath("/sdcard/music.wav"));
    }

    private static JSONObject record(JsHost host, String music) throws Exception {
        host.js("AudioManagerModule.startRecord", "[\"" + music + "\"]");
        // Waits past the start, which must resolve 0. It then stops without cancelling and waits
        // again for the onRecordStop event.
        host.waitFor(1300);
        assertEquals(0, host.last("call", "AudioManagerModule.startRecord").getInt("resolve"));
        host.js("AudioManagerModule.stopRecord", "[false]");
        host.waitFor(1500);
        return host.last("event", "onRecordStop").getJSONObject("data");
    }

    private static boolean isMp3(File file) throws Exception {
        byte[] head = Files.readAllBytes(file.toPath());
        // Checks for more than 100 bytes that begin with eleven set bits, the sync pattern of an
        // MPEG audio frame.
        return head.length > 100 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0;
    }

    @Test
    public void aRecordingBecomesAnMp3() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        JSONObject stop = record(host, "");
        assertTrue(isMp3(new File(stop.getString("exportUrl"))));
        // Roughly 1.3 seconds of recording is reported as a duration of 1.
        assertEquals(1, stop.getInt("duration"));
        assertEquals(1, host.js("AudioManagerModule.getAudioDuration", "[]").getInt("resolve"));
        // clearAudio resolves 0 and deletes the exported file.
        assertEquals(0, host.js("AudioManagerModule.clearAudio", "[\"" + stop.getString("exportUrl") + "\"]").getInt("resolve"));
        assertTrue(!new File(stop.getString("exportUrl")).exists());
    }

    @Test
    public void aRecordingOverMusicIsMixedWithTheMusic() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        File music = music(host);
        JSONObject meta = host.js("AudioManagerModule.getAudioMetaInfo", "[\"" + music + "\"]").getJSONObject("resolve");
        assertEquals(2, meta.getInt("duration"));
        JSONObject stop = record(host, music.getPath());
        File export = new File(stop.getString("exportUrl"));
        assertTrue(isMp3(export));
        // The mix leaves bgTmpVoice.pcm beside the export, 88200 bytes long.
        assertEquals(44100 * 2, new File(export.getParentFile(), "bgTmpVoice.pcm").length());
    }

    @Test
    public void aSecondStartIsRefusedAndACancelStopsTheMusic() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        File music = music(host);
        host.js("AudioManagerModule.startRecord", "[\"" + music + "\"]");
        // While a recording runs, a second start rejects with -1.
        assertEquals("-1", host.js("AudioManagerModule.startRecord", "[\"" + music + "\"]").getJSONArray("reject").getString(0));
        host.waitFor(500);
        // player is private in MediaUtil, so reflection reads it to check playback directly.
        Field player = MediaUtil.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(MediaUtil.getInstance())).isPlaying());
        host.js("AudioManagerModule.stopRecord", "[true]");
        assertFalse(((MediaPlayer) player.get(MediaUtil.getInstance())).isPlaying());
    }

    @Test
    public void mixingAddsWeightedSamplesAndAvoidsClipping() {
        WeightShortRet ret = new WeightShortRet((short) 0, 1.0);
        // Byte pairs are low byte first: 0x03e8 is 1000 and 0x07d0 is 2000, and weights of 1 and
        // 0.5 give 1000 + 1000.
        CommonFunction.WeightShort((byte) 0xe8, (byte) 0x03, (byte) 0xd0, (byte) 0x07, 1f, 0.5f, false, ret);
        assertEquals(1000 + 1000, ret.output);
        // Two samples of 0x7000, 28672 each, sum to 57344, which is over Short.MAX_VALUE. The
        // output is clamped and the factor drops below 0.6.
        CommonFunction.WeightShort((byte) 0x00, (byte) 0x70, (byte) 0x00, (byte) 0x70, 1f, 1f, false, ret);
        assertEquals(Short.MAX_VALUE, ret.output);
        assertTrue(ret.factor < 0.6);
        double lowered = ret.factor;
        // A small pair of 256 each lets the factor rise again, but not back to 1 in one step.
        CommonFunction.WeightShort((byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x01, 1f, 1f, false, ret);
        assertTrue(ret.factor > lowered && ret.factor < 1);
        // Only checks that the call completes with the flag set and a fresh result object.
        CommonFunction.WeightShort((byte) 0x03, (byte) 0xe8, (byte) 0x00, (byte) 0x00, 1f, 1f, true, new WeightShortRet((short) 0, 1.0));
    }
}
