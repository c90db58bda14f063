/*
 * Robolectric tests for the live pusher and player views. host.view creates a view, and host.run
 * replays a script of steps: a "cmd:" step, optionally followed by its JSON arguments, or an
 * "av:endpoints" step followed by an endpoint event. Results are read back from the view's tile
 * ids and from the JSON lines in host.out. tiles and events turn the view tree and that log into
 * lists the tests compare.
 */
package com.tormevex.app.client.live.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.live.Live.SQVideoViewLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live pusher and player views over the AV SDK, as JS and the room's other members drive them. */
@RunWith(RobolectricTestRunner.class)
public class AVLiveTest {

    /** The member ids whose video tiles the view shows. */
    private static List<Object> tiles(View view) {
        // Walks the tree depth-first, and a layer's own tile tags come before any found under its
        // children. Views that are neither layers nor groups add nothing, and a tile with no tag
        // adds null.
        List<Object> ids = new ArrayList<>();
        if (view instanceof SQVideoViewLayer) {
            ((SQVideoViewLayer) view).getVideoViewList().forEach(tile -> ids.add(tile.getTag()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ids.addAll(tiles(((ViewGroup) view).getChildAt(i)));
        }
        return ids;
    }

    /** The view's device events since a point, as "event:status". */
    private static List<String> events(JsHost host, String emitter, int from) throws Exception {
        List<String> events = new ArrayList<>();
        // Every out line from index from onward must parse as a JSON object, or JSONObject throws.
        // Lines for other emitters are skipped. A missing status becomes an empty string, which
        // gives entries such as "onMemberVoice:".
        for (String line : host.out.subList(from, host.out.size())) {
            JSONObject json = new JSONObject(line);
            if (emitter.equals(json.optString("event"))) {
                JSONObject data = json.getJSONObject("data");
                events.add(data.getString("event") + ":" + data.optString("status"));
            }
        }
        return events;
    }

    @Test
    public void thePusherGoesLiveShowsAMemberAndQuits() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        View pusher = host.view("TXVideoPusher", new JSONObject());
        // initSystem runs before enterRoom. Entering as LiveMaster then reports the context start,
        // the camera preview and the room entry, each as success.
        host.run(Arrays.asList("cmd:initSystem", "[\"36862\",\"me\",\"1400001\"]", "cmd:enterRoom", "[\"LiveMaster\",\"1234\"]"));
        assertTrue(events(host, "TXVideoPusher", 0).containsAll(Arrays.asList("startContext:success",
                "startCameraPreview:success", "onEnterRoomComplete:success")));
        // Endpoint event 3 for a2 adds its tile after the pusher's own "me" tile. Event 5 for the
        // same id reports onMemberVoice with no status.
        host.run(Arrays.asList("av:endpoints", "{\"eventId\":3,\"ids\":[\"a2\"]}", "av:endpoints", "{\"eventId\":5,\"ids\":[\"a2\"]}"));
        assertEquals(Arrays.asList("me", "a2"), tiles(pusher));
        assertTrue(events(host, "TXVideoPusher", 0).contains("onMemberVoice:"));
        host.run(Arrays.asList("cmd:quitRoom"));
        // Quitting reports the room name that was given to enterRoom.
        assertEquals("1234", host.last("event", "onQuitRoom").getJSONObject("data").getString("roomName"));
    }

    @Test
    public void thePusherSwitchesToTheBackCameraAndStopsAndStartsItsPreview() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.view("TXVideoPusher", new JSONObject());
        host.run(Arrays.asList("cmd:initSystem", "[\"36862\",\"me\",\"1400001\"]", "cmd:enterRoom", "[\"LiveMaster\",\"1234\"]",
                "cmd:switchCamera"));
        // After switchCamera, the latest pusher event reports isFront as the string "0".
        assertEquals("0", host.last("event", "TXVideoPusher").getJSONObject("data").getString("isFront"));
        int before = host.out.size();
        host.run(Arrays.asList("cmd:destroyPreView", "cmd:preView"));
        // Only lines after before are checked, so the startCameraPreview from enterRoom is not
        // counted. The two steps must report exactly a stop and then a start.
        assertEquals(Arrays.asList("stopCameraPreview:success", "startCameraPreview:success"), events(host, "TXVideoPusher", before));
    }

    @Test
    public void aStartedContextIsReusedAndNoRoomWithoutIt() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.view("TXVideoPusher", new JSONObject());
        // Without initSystem, enterRoom reports status fail rather than throwing.
        host.run(Arrays.asList("cmd:enterRoom", "[\"LiveMaster\",\"1234\"]"));
        assertEquals("fail", host.last("event", "TXVideoPusher").getJSONObject("data").getString("status"));
        // The second initSystem logs "AVContext start already". The destroySystem afterwards only
        // has to run without throwing.
        host.run(Arrays.asList("cmd:initSystem", "[\"36862\",\"me\",\"1400001\"]", "cmd:initSystem", "[\"36862\",\"me\",\"1400001\"]"));
        assertTrue(host.out.toString().contains("AVContext start already"));
        host.run(Arrays.asList("cmd:destroySystem"));
    }

    @Test
    public void thePlayerWatchesTheAnchorAndTakesTheMic() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        View player = host.view("TXVideoPlayer", new JSONObject());
        // setAnchorId comes before entering as Guest. The player shows only the anchor's tile,
        // with no tile of its own, unlike the pusher.
        host.run(Arrays.asList("cmd:setAnchorId", "[\"a1\"]", "cmd:initSystem", "[\"36862\",\"me\",\"1400001\"]",
                "cmd:enterRoom", "[\"Guest\",\"1234\"]", "av:endpoints", "{\"eventId\":3,\"ids\":[\"a1\"]}"));
        assertEquals(Arrays.asList("a1"), tiles(player));
        int before = host.out.size();
        // Asking for the mic twice with the same role yields only one LinkMic line.
        host.run(Arrays.asList("cmd:upDownMic", "[true,\"LiveGuest\"]", "cmd:upDownMic", "[true,\"LiveGuest\"]"));
        assertEquals(1, host.out.subList(before, host.out.size()).stream().filter(l -> l.contains("LinkMic")).count());
        // Event 4 for a1 removes its tile and leaves the player empty.
        host.run(Arrays.asList("av:endpoints", "{\"eventId\":4,\"ids\":[\"a1\"]}"));
        assertEquals(Arrays.asList(), tiles(player));
        host.run(Arrays.asList("cmd:exitRoom"));
        assertEquals("1234", host.last("event", "onQuitRoom").getJSONObject("data").getString("roomName"));
        // No player event during the whole run reported status fail.
        assertFalse(events(host, "TXVideoPlayer", 0).toString().contains(":fail"));
    }
}
