/*
 * Opens the SDK's pages through intent steps and checks what they show and send. This covers the
 * user protocol page's address and agree button, the agreement the server records, and the notice
 * page's content, including when there are no notices at all.
 */
package com.talvinix.vvsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talneto.sanguo.example.SdkHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The SDK's pages through bin/sdk: the user protocol and the notices. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Step that starts AtyMLH5; each use is followed by the extras JSON {"KEY_TYPE":9}.
     */
    private static final String PROTOCOL = "intent:com.talvinix.vvsdk.ui.activity.AtyMLH5";
    private SdkHost host;

    @After
    public void tearDown() {
        host.server.stop();
    }

    @Test
    public void theProtocolIsAgreedOnTheServerOnceReadAndRefusingItSaysWhyItIsNeeded() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init"));
        host.run(SdkHost.NEW_PLAYER);
        int mark = host.mark();
        host.run(Arrays.asList(PROTOCOL, "{\"KEY_TYPE\":9}", "click:btn_confirm_protocol"));
        assertEquals(host.server.url() + "/cdn/agree/100/user_protocol.html", host.since(mark, "page", null).get(0).getString("page"));
        // Before the content is scrolled the agree button is disabled, so the first click records
        // nothing. After scrolling, one agreement, 1000, is on the server, and refusing adds none
        // but toasts why.
        assertEquals("我已阅读并同意", host.last("disabled", "我已阅读并同意").getString("disabled"));
        host.run(Arrays.asList("scroll:wv_content", "click:btn_confirm_protocol"));
        assertEquals(Arrays.asList("1000"), host.server.agreements());
        host.run(Arrays.asList(PROTOCOL, "{\"KEY_TYPE\":9}", "click:btn_refuse_protocol"));
        assertEquals("进入游戏需要同意用户协议", host.last("toast", "进入游戏需要同意用户协议").getString("toast"));
        assertEquals(1, host.server.agreements().size());
    }

    @Test
    public void theNoticesListTheirTitlesAndShowThePickedOneAndNoNoticesIsNoCrash() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init", "intent:com.talvinix.vvsdk.ui.activity.AtyNotice", "wait:400", "page", "click:iv_exit"));
        // With no notices, the second page entry of the run has null data; iv_exit then closes the
        // page.
        assertTrue(host.since(0, "page", null).get(1).isNull("data"));
        host.server.addNotice("n1", "Update", "<p>v2 is out</p>");
        host.server.addNotice("n2", "Event", "<p>Double gems</p>");
        int mark = host.mark();
        // After two notices are added and the host restarted, the first page entry holds the first
        // notice's content, and clicking the title Event shows the second's.
        host.run(Arrays.asList("restart", "init", "intent:com.talvinix.vvsdk.ui.activity.AtyNotice", "wait:400", "page",
                "click:Event", "page"));
        List<JSONObject> pages = host.since(mark, "page", null);
        assertEquals("<p>v2 is out</p>", pages.get(1).getString("data"));
        assertEquals("<p>Double gems</p>", pages.get(2).getString("data"));
    }
}
