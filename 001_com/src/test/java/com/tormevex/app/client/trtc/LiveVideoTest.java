/*
 * Drives TRTCModule and RCTVideoView through JsHost, then reads fields of the TRTCCloud shared
 * instance to see what reached the SDK; host.trtc feeds SDK callbacks back in. An anchor enters
 * with role 20 and a local preview. An audience member enters with role 21 and gets remote views
 * for users who arrive. The tests also cover mic and speaker calls, camera switching, quitting and
 * re-entering, network quality, error handling, moving a user between slots, going up onto mic or
 * video, and an x86 view that accepts every command.
 */
package com.tormevex.app.client.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.trtc.TRTCCloud;
import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Live video over TRTC: TRTCModule and the RCTVideoView view, as JS drives them. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    /**
     * Boots a host with one RCTVideoView that has the given anchor and network-quality reports on.
     * It then sends initSystem and enterRoom in that order. initSystem supplies user id "me" and
     * app id "1400001". enterRoom supplies the role, room "1234" and the signature.
     */
    private static JsHost enter(String role, String anchor) throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.view("RCTVideoView", new JSONObject().put("anchorId", anchor).put("callNetworkQuality", true));
        host.command("initSystem", new JSONArray("[1, \"me\", \"1400001\", 20, false]"));
        host.command("enterRoom", new JSONArray().put(role).put("1234").put("sig-me"));
        return host;
    }

    @Test
    public void micAndSpeakerCallsReachTheSdk() throws Exception {
        // No room is entered here; the mic and speaker calls change the shared instance directly.
        JsHost host = new JsHost(false).boot(null);
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.app);
        assertEquals(0, host.js("TRTCModule.openMic", "[]").getInt("resolve"));
        // openMic must both start local audio and leave it unmuted.
        assertTrue(cloud.localAudio && !cloud.localAudioMuted);
        host.js("TRTCModule.closeMic", "[]");
        assertTrue(cloud.localAudioMuted);
        host.js("TRTCModule.closeSpeaker", "[]");
        assertTrue(cloud.allRemoteAudioMuted);
        host.js("TRTCModule.openSpeaker", "[]");
        assertFalse(cloud.allRemoteAudioMuted);
    }

    @Test
    public void anAnchorEntersWithTheNamedParametersAndPreviews() throws Exception {
        JsHost host = enter("liveAnchor", "me");
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.app);
        // The app id arrives as the string "1400001" and the room as "1234"; both must reach the
        // SDK as numbers.
        assertEquals(1400001, cloud.params.sdkAppId);
        assertEquals("me", cloud.params.userId);
        assertEquals("sig-me", cloud.params.userSig);
        assertEquals(1234, cloud.params.roomId);
        // The liveAnchor role reaches the SDK as 20.
        assertEquals(20, cloud.role);
        assertTrue(cloud.inRoom && cloud.frontCamera && cloud.localAudio);
        assertNotNull(cloud.localView);
        assertNotNull(host.last("viewEvent", "onEnterRoomComplete"));
        host.command("switchCamera", new JSONArray());
        assertFalse(cloud.frontCamera);
        host.command("quitRoom", new JSONArray());
        assertFalse(cloud.inRoom);
        // quitRoom also drops the local preview, and entering again restores both the room and the
        // preview.
        assertNull(cloud.localView);
        host.command("enterRoom", new JSONArray().put("liveAnchor").put("1234").put("sig-me"));
        assertTrue(cloud.inRoom && cloud.localView != null);
    }

    @Test
    public void anAudienceSeesTheAnchorsVideoComeAndGo() throws Exception {
        JsHost host = enter("liveAudience", "a2");
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.app);
        // liveAudience reaches the SDK as 21 and gets no local preview.
        assertEquals(21, cloud.role);
        assertNull(cloud.localView);
        // A user whose id matches anchorId triggers onVideoResume and gets a remote view keyed by
        // that id.
        host.trtc("enter", new JSONObject("{\"userId\": \"a2\"}"));
        assertEquals("a2", host.last("viewEvent", "onVideoResume").getJSONObject("data").getString("userId"));
        assertEquals("a2", cloud.remoteViews.get("a2").getUserId());
        // Qualities are given per user, and a2's value of 4 is what onNetworkQuality reports.
        host.trtc("quality", new JSONObject("{\"local\": 1, \"userIds\": [\"a2\"], \"qualities\": [4]}"));
        assertEquals(4, host.last("viewEvent", "onNetworkQuality").getJSONObject("data").getInt("quality"));
        // When a2's video becomes unavailable, onVideoPause fires and the remote view is removed.
        host.trtc("video", new JSONObject("{\"userId\": \"a2\", \"available\": false}"));
        assertNotNull(host.last("viewEvent", "onVideoPause"));
        assertFalse(cloud.remoteViews.containsKey("a2"));

        // Code -3308 is reported as onTRTCError and leaves the room. Code -1301 is reported
        // instead as onTRTCErrorAndTry, carrying its code.
        host.trtc("error", new JSONObject("{\"code\": -3308, \"msg\": \"timeout\"}"));
        assertNotNull(host.last("viewEvent", "onTRTCError"));
        assertFalse(cloud.inRoom);
        host.trtc("error", new JSONObject("{\"code\": -1301, \"msg\": \"camera\"}"));
        assertEquals(-1301, host.last("viewEvent", "onTRTCErrorAndTry").getJSONObject("data").getInt("code"));
    }

    @Test
    public void aUserMovedToTheOtherSlotShowsOnlyThere() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // anchorId fills slot 0 and linkUserId fills slot 1, so the arriving user "b" lands in
        // slot 1.
        RCTVideoView view = (RCTVideoView) host.view("RCTVideoView", new JSONObject("{\"anchorId\": \"a2\", \"linkUserId\": \"b\"}"));
        host.command("initSystem", new JSONArray("[1, \"me\", \"1400001\", 20, false]"));
        host.command("enterRoom", new JSONArray("[\"liveAudience\", \"1234\", \"sig-me\"]"));
        host.trtc("enter", new JSONObject("{\"userId\": \"b\"}"));
        assertEquals("b", view.getCloudVideoViewByIndex(1).getUserId());
        // Making "b" the anchor moves it to slot 0 and empties slot 1, so "b" shows in one slot
        // only.
        view.setAnchorId("b");
        assertEquals("b", view.getCloudVideoViewByIndex(0).getUserId());
        assertNull(view.getCloudVideoViewByIndex(1).getUserId());
    }

    @Test
    public void anAudienceStepsOntoTheMicAndThenIntoVideo() throws Exception {
        JsHost host = enter("liveAudience", "a2");
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.app);
        // Going up onto the mic gives role 20 and audio but no camera. Going back down and then up
        // with upDownVideo also adds the local preview.
        host.command("upDownMic", new JSONArray("[\"liveAnchor\"]"));
        assertTrue(cloud.role == 20 && cloud.localAudio && cloud.localView == null);
        host.command("upDownMic", new JSONArray("[\"liveAudience\"]"));
        host.command("upDownVideo", new JSONArray("[\"liveAnchor\"]"));
        assertTrue(cloud.role == 20 && cloud.localAudio && cloud.localView != null);
    }

    @Test
    public void onX86TheViewShowsItsNoticeAndTakesEveryCommand() throws Exception {
        // With only an x86_64 ABI, the view manager builds RCTVideoViewX86, whose last child is a
        // TextView holding a non-empty notice.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        JsHost host = new JsHost(false).boot(null);
        RCTVideoView view = (RCTVideoView) host.view("RCTVideoView", new JSONObject("{\"anchorId\": \"a2\", \"linkUserId\": \"b\"}"));
        assertTrue(view instanceof RCTVideoViewX86);
        assertTrue(((TextView) view.getChildAt(view.getChildCount() - 1)).getText().length() > 0);
        String[][] commands = {{"initSystem", "[1, \"me\", \"1\", 20, false]"}, {"initSysAndPreview", "[1, \"me\", \"1\", 20, false]"},
                {"enterRoom", "[\"liveAnchor\", \"1\", \"s\"]"}, {"openSpeaker", "[true]"}, {"setPlayerMirror", "[true]"},
                {"enableMic", "[true]"}, {"upDownVideo", "[\"liveAnchor\"]"}, {"upDownMic", "[\"liveAnchor\"]"},
                {"testPreview", "[]"}, {"resetTestPreview", "[]"}, {"switchCamera", "[]"}, {"setMirror", "[true]"},
                {"setVoiceType", "[1]"}, {"setFullScreen", "[true]"}, {"setPrefaceParams", "[{\"redLevel\": 0.5}]"},
                {"quitRoom", "[]"}, {"destroySystem", "[]"}};
        for (String[] command : commands) {
            host.command(command[0], new JSONArray(command[1]));
        }
        // Each command writes one line starting with {"command", so the count must equal the
        // number of commands sent.
        assertEquals(commands.length, host.out.stream().filter(l -> l.startsWith("{\"command\"")).count());
    }
}
