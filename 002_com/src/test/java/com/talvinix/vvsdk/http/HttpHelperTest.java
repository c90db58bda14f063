/*
 * Calls HttpHelper.postObservable directly against a PlatformServer that knows app 1001 with key
 * app-key and order o1. The tests check that the signed query is answered, that a wrong key is
 * refused, and that a host that cannot be reached is passed over for the next one in the list.
 */
package com.talvinix.vvsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.exception.ApiException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import stubs.platform.PlatformServer;

/** The platform requests' transport: signed form posts, the state check, and the move to a backup host. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(game);
        AppContextHolder.setContext(game);
        server = PlatformServer.start(0);
        server.addApp("1001", "app-key");
        server.createOrder("1001", "o1");
        DeviceInfo.setAppId("1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String query(String... hosts) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "o1");
        // Blocks for the first value, so a failed request surfaces here as an exception thrown
        // into the test.
        return Observable.wrap(HttpHelper.postObservable("/QueryOrderState.do", Arrays.asList(hosts), params, false)).blockingFirst();
    }

    @Test
    public void aSignedRequestIsAnsweredAndAWrongKeyIsRefused() throws Exception {
        DeviceInfo.setAppKey("app-key");
        JSONObject answer = new JSONObject(query(server.url()));
        assertEquals(1, answer.getInt("state"));
        assertEquals(1, answer.getInt("orderState"));
        DeviceInfo.setAppKey("other-key");
        try {
            query(server.url());
            fail("a wrong key was accepted");
        } catch (RuntimeException e) {
            // A refusal arrives as a RuntimeException wrapping an ApiException whose error code is
            // 0.
            assertTrue(e.getCause() instanceof ApiException);
            assertEquals(0, ((ApiException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void aHostThatIsDownGivesWayToTheNext() throws Exception {
        DeviceInfo.setAppKey("app-key");
        int closedPort;
        // Opening and closing a socket on port 0 yields a local port nothing listens on. The
        // server still sees exactly one query: the one sent after the first host failed.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(1, new JSONObject(query("http://127.0.0.1:" + closedPort, server.url())).getInt("state"));
        assertEquals(1, server.orderQueries());
    }
}
