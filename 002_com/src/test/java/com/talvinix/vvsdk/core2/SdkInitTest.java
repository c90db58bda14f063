/*
 * Checks init between a host and the test server. A successful init marks the game launched and
 * applies the server's host, pay address and channel ids. A bad app key or a stopped server fails
 * it, with the reason in the init notifier's message. One test also checks that a crash is still
 * logged when its file cannot be written.
 */
package com.talvinix.vvsdk.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talneto.sanguo.example.SdkHost;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.http.HostManager;
import com.talvinix.vvsdk.support.CrashHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/** bin/sdk init: the host's init reaches the platform's server, and its answer reaches the host's init notifier. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private SdkHost host;

    @After
    public void tearDown() {
        // Guarded, as host.server may be null when a test ends before starting a server.
        if (host.server != null) {
            host.server.stop();
        }
    }

    @Test
    public void initSucceedsAndAppliesTheServersSettings() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0"));
        // Channel ids set before init; the common request params must then contain mcId=M1 and
        // scId=S2.
        host.server.setChannel("1001", "M1", "S2");
        host.run(Arrays.asList("init"));
        assertEquals("success", host.last("notifier", "init").getString("result"));
        assertTrue(SdkConfig.isGameLaunched());
        assertEquals(host.server.url() + "/", HostManager.hosts.get(0));
        assertEquals(host.server.url() + "/h5/pay?", com.talvinix.vvsdk.core.ServerUrls.getPayBaseUrl());
        assertTrue(SdkConfig.buildCommonParams().contains("&mcId=M1&scId=S2"));
    }

    @Test
    public void aGameScreenMadeAgainStillHearsTheSdk() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "recreate"));
        int mark = host.mark();
        host.run(Arrays.asList("init"));
        assertEquals("success", host.since(mark, "notifier", "init").get(0).getString("result"));
    }

    @Test
    public void aCrashIsReportedEvenWhenItsLogFileCannotBeWritten() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named crash is made in external storage, which by the test's name keeps the
        // crash log from being written. The report must still reach the VV_SDK log with the
        // exception's text.
        File crash = new File(Environment.getExternalStorageDirectory(), "crash");
        crash.getParentFile().mkdirs();
        crash.createNewFile();
        CrashHandler.getInstance().handleException(new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogsForTag("VV_SDK").stream().anyMatch(l -> l.msg.startsWith("report java.lang.IllegalStateException: boom")));
    }

    @Test
    public void aWrongAppKeyFailsInitWithTheServersReason() throws Exception {
        host = new SdkHost(false).boot();
        // The JSON step before init gives the host the app key other, which the server rejects
        // with a sign error, so the game is not launched.
        host.run(Arrays.asList("server:0", "{\"appKey\":\"other\"}", "init"));
        JSONObject init = host.last("notifier", "init");
        assertEquals("failed", init.getString("result"));
        assertTrue(init.getString("message").contains("sign error"));
        assertTrue(!SdkConfig.isGameLaunched());
    }

    @Test
    public void withTheServerDownInitFailsAndARetryOnceItIsUpSucceeds() throws Exception {
        host = new SdkHost(false).boot();
        // Init against a stopped server fails with ConnectException in its message. A new server:0
        // step and a second init then succeed within the same host.
        host.run(Arrays.asList("server:0", "server:stop", "init"));
        assertTrue(host.last("notifier", "init").getString("message").contains("ConnectException"));
        host.run(Arrays.asList("server:0", "init"));
        assertEquals("success", host.last("notifier", "init").getString("result"));
    }
}
