/*
 * Calls ILVBModule as JS would and checks both the promise values and the events it emits;
 * host.agora feeds engine callbacks in. The first test covers the room lifecycle: entering,
 * speaking levels, muting, token expiry and quitting. The other tests cover recovery after a
 * failed join, the timing of accompaniment playback, and sound effects under /assets/sound, which
 * only resolve with an emulator fingerprint.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevex.app.client.example.JsHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

/** Voice rooms over Agora (ILVBModule), as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    /**
     * Join calls resolve an object, {"resolve":{"result":n}}, while the other calls resolve a bare
     * value.
     */
    private static int result(JSONObject line) throws Exception {
        return line.getJSONObject("resolve").getInt("result");
    }

    @Test
    public void enterSpeakAndQuitWithTheirEvents() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // Enters room "room1" as user "1001". Entering again while already in the room resolves
        // -1.
        String enter = "[1, \"\", \"audience\", \"1001\", \"room1\", true, true]";
        assertEquals(0, result(host.js("ILVBModule.enterRoom", enter)));
        assertEquals(-1, result(host.js("ILVBModule.enterRoom", enter)));
        // Uid 0 is the local user and is reported under its own id "1001". In this report volume
        // 80 comes out as status 1 and volume 10 as status 0.
        host.agora("speak", new JSONObject("{\"uids\": [0, 7], \"volumes\": [80, 10]}"));
        assertEquals("[{\"memberId\":\"1001\",\"status\":1},{\"memberId\":\"7\",\"status\":0}]",
                host.last("event", "onMemberVoice").getJSONArray("data").toString());
        assertEquals(0, host.js("ILVBModule.closeMic", "[]").getInt("resolve"));
        // With the mic closed, the local user's status is 0 even at volume 80.
        host.agora("speak", new JSONObject("{\"uids\": [0], \"volumes\": [80]}"));
        assertEquals(0, host.last("event", "onMemberVoice").getJSONArray("data").getJSONObject(0).getInt("status"));
        host.agora("expiring", new JSONObject("{\"token\": \"t1\"}"));
        assertEquals("t1", host.last("event", "onTokenPrivilegeWillExpire").getJSONObject("data").getString("token"));
        assertEquals(0, host.js("ILVBModule.quitRoom", "[]").getInt("resolve"));
        assertEquals("room1", host.last("event", "onQuitRoom").getJSONObject("data").getString("roomName"));
        // getDelayTick resolves 10000 here.
        assertEquals(10000, host.js("ILVBModule.getDelayTick", "[]").getInt("resolve"));
    }

    @Test
    public void aFailedJoinSettlesAndLeavesTheModuleUsable() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // A room name containing a slash makes the join resolve -2. The next join then succeeds
        // and can be quit, so the failed join left nothing behind that blocks the module.
        assertEquals(-2, result(host.js("ILVBModule.enterRoomWithToken", "[1, \"tok\", \"1001\", \"bad/room\", true, true]")));
        assertEquals(0, result(host.js("ILVBModule.enterRoomWithToken", "[1, \"tok\", \"1001\", \"room2\", true, true]")));
        assertEquals(0, host.js("ILVBModule.quitRoom", "[]").getInt("resolve"));
        int first = host.js("ILVBModule.switchSpeaker", "[]").getInt("resolve");
        // switchSpeaker flips between 0 and 1, so two calls in a row resolve opposite values.
        assertEquals(1 - first, host.js("ILVBModule.switchSpeaker", "[]").getInt("resolve"));
    }

    @Test
    public void accompanimentPlaysPausesAndCompletes() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        File bgm = JsHost.silentWav(new File(JsHost.devicePath("/sdcard/bgm.wav")), 1000);
        host.js("ILVBModule.enterRoom", "[1, \"\", \"audience\", \"1001\", \"room3\", true, true]");
        // The file is 1000 ms long, and getAccompanyFileTotalTimeByMs must read that length back.
        assertEquals(0, host.js("ILVBModule.startAccompany", "[\"" + bgm + "\", true, 1]").getInt("resolve"));
        assertEquals(bgm.getPath(), host.js("ILVBModule.getAccompanyFilePath", "[]").getString("resolve"));
        assertEquals(1000, host.js("ILVBModule.getAccompanyFileTotalTimeByMs", "[]").getInt("resolve"));
        host.waitFor(200);
        host.js("ILVBModule.pauseAccompany", "[]");
        int paused = host.js("ILVBModule.getAccompanyFileCurrentPlayedTimeByMs", "[]").getInt("resolve");
        // After about 200 ms of play the position is at least 150, which leaves room for timer
        // slack, and below the file's length.
        assertTrue(paused >= 150 && paused < 1000);
        assertFalse(host.js("ILVBModule.isAccompanyPlaying", "[]").getBoolean("resolve"));
        host.waitFor(300);
        // While paused, the position must not move during 300 ms.
        assertEquals(paused, host.js("ILVBModule.getAccompanyFileCurrentPlayedTimeByMs", "[]").getInt("resolve"));
        host.js("ILVBModule.resumeAccompany", "[]");
        assertTrue(host.js("ILVBModule.isAccompanyPlaying", "[]").getBoolean("resolve"));
        // 1100 ms outlasts what remained after the pause, so onAccompanyComplete has fired and
        // playing reads false.
        host.waitFor(1100);
        assertTrue(host.last("event", "onAccompanyComplete") != null);
        assertFalse(host.js("ILVBModule.isAccompanyPlaying", "[]").getBoolean("resolve"));
        // A file that does not exist resolves -2.
        assertEquals(-2, host.js("ILVBModule.startAccompany", "[\"/sdcard/none.wav\", true, 1]").getInt("resolve"));

        host.js("ILVBModule.startAccompany", "[\"" + bgm + "\", true, 1]");
        host.js("ILVBModule.pauseAccompany", "[]");
        // Stop during a pause, then start again. After that, changeSoundMode must not interrupt
        // the new playback, which must reach at least 200 ms after 300 ms.
        host.js("ILVBModule.stopAccompany", "[0]");
        host.js("ILVBModule.startAccompany", "[\"" + bgm + "\", true, 1]");
        assertEquals(0, host.js("ILVBModule.changeSoundMode", "[1]").getInt("resolve"));
        host.waitFor(300);
        assertTrue(host.js("ILVBModule.getAccompanyFileCurrentPlayedTimeByMs", "[]").getInt("resolve") >= 200);
    }

    @Test
    public void effectsUnderAssetsSoundComeFromTheCopiedFilesOnEmulators() throws Exception {
        // An emulator-style fingerprint makes effects under /assets/sound resolve to the copy in
        // the files directory's sound folder.
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:10");
        JsHost host = new JsHost(false).boot(null);
        // Writes the effect at the place the emulator path is read from.
        JsHost.silentWav(new File(host.app.getFilesDir(), "sound/clap.wav"), 1000);
        assertEquals(0, host.js("ILVBModule.playEffect", "[1, \"/assets/sound/clap.wav\", 0, 1, 0, 100, false]").getInt("resolve"));
        assertEquals(0, host.js("ILVBModule.preloadEffect", "[2, \"/assets/sound/clap.wav\"]").getInt("resolve"));
        assertEquals(0, host.js("ILVBModule.setVolumeOfEffect", "[2, 50]").getInt("resolve"));
        // With the plain fingerprint, the same asset path resolves -1.
        ShadowBuild.setFingerprint("robolectric");
        assertEquals(-1, host.js("ILVBModule.playEffect", "[3, \"/assets/sound/clap.wav\", 0, 1, 0, 100, false]").getInt("resolve"));
    }
}
