/*
 * Drives MediaModule and RecorderModule through the JsHost harness as JS would, reading each
 * promise's outcome from the host's output lines. Playback is checked for how it can end. A clip
 * that runs to its end resolves 0. A transient audio focus loss or a stopPlay resolves 1. A
 * missing file rejects with "error". Recording is checked for the number stopRecording reports,
 * which is -1 when nothing was recording.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.tormevex.app.client.example.JsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Playing voice messages and recording them, as JS asks. */
@RunWith(RobolectricTestRunner.class)
public class PlayAndRecordTest {

    @Test
    public void playingEndsWithZeroAndAnInterruptionWithOne() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // The WAV is 500 ms of silence, so the 700 ms wait outlasts it and playback ends on its
        // own.
        String voice = JsHost.silentWav(new File(JsHost.devicePath("/sdcard/voice.wav")), 500).getPath();
        host.js("MediaModule.playAudio", "[\"" + voice + "\"]");
        host.waitFor(700);
        assertEquals(0, host.last("call", "MediaModule.playAudio").getInt("resolve"));

        host.js("MediaModule.playAudio", "[\"" + voice + "\"]");
        host.waitFor(100);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener the module passed with its last focus request, as the system
        // would on a transient loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.settle();
        assertEquals(1, host.last("call", "MediaModule.playAudio").getInt("resolve"));
        assertEquals("error", host.js("MediaModule.playAudio", "[\"/sdcard/none.wav\"]").getJSONArray("reject").getString(0));

        // Remembers how many lines exist now, so only the answers written after this point are
        // searched.
        int before = host.out.size();
        host.js("MediaModule.playAudio", "[\"" + voice + "\"]");
        host.js("MediaModule.stopPlay", "[]");
        host.waitFor(700);
        assertTrue(host.out.subList(before, host.out.size()).contains("{\"call\":\"MediaModule.playAudio\",\"resolve\":1}"));
        // After several plays, at most one PhoneStateReceiver may still be registered.
        assertTrue(shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof MediaUtil.PhoneStateReceiver).count() <= 1);
    }

    @Test
    public void recordingGivesItsSeconds() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // Stopping before any recording has started resolves -1.
        assertEquals(-1, host.js("RecorderModule.stopRecording", "[]").getInt("resolve"));
        assertEquals(0, host.js("RecorderModule.startRecording", "[\"/sdcard/voice.aac\"]").getInt("resolve"));
        // After about 1100 ms of recording, stopRecording reports 1.
        host.waitFor(1100);
        assertEquals(1, host.js("RecorderModule.stopRecording", "[]").getInt("resolve"));
    }
}
