/*
 * Drives the payment modules through JsHost as JS and the H5 page would. The tests check the pay
 * result state, the pay page's order polling and its one-shot callback to JS, and how result links
 * close the page. PayTask.answer and PayPlugin.answer are static, so a test sets them where it
 * needs to, and stop restores them before the next test.
 */
package com.talvinix.vvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayPlugin;
import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.platform.PlatformServer;

/** Alipay and the H5 pay page (VVPay) as JS and the page drive them, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private PlatformServer server;

    @After
    public void stop() {
        // The unpaid cases rely on these defaults; without this reset, a paid answer from one test
        // would carry into the next.
        PayTask.answer = "6001";
        PayPlugin.answer = "fail";
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void alipayIsUnpaidUnlessTheTestPays() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.js("PayModule.aliPay", "[\"app_id=1&biz_content=x\"]");
        // The result comes back as an event, so the test waits before reading the latest
        // onPayResult.
        host.waitFor(300);
        assertEquals(-1, host.last("event", "onPayResult").getJSONObject("data").getInt("state"));
        // With the default answer the state is -1. With this answer the same call gives 1.
        PayTask.answer = "9000";
        host.js("PayModule.aliPay", "[\"app_id=1&biz_content=x\"]");
        host.waitFor(300);
        assertEquals(1, host.last("event", "onPayResult").getJSONObject("data").getInt("state"));
    }

    /** The game's link waits, then JS opens the pay page for it. */
    private JsHost openPayPage() throws Exception {
        return openPayPage("com.tormevex.app.client");
    }

    private JsHost openPayPage(String game) throws Exception {
        server = PlatformServer.start(0);
        server.addApp("g1", "k1");
        server.createOrder("g1", "o1");
        JsHost host = new JsHost(false).boot(null);
        // The link comes first so that the page opened by showVVPay carries its appPackage and
        // orderId, as the loaded URL checked below shows.
        host.link("openedvv://open?page=vvPay&appPackage=" + game + "&orderId=o1");
        // The arguments in order are the app id, the key, the API base, the H5 base and an empty
        // string, matching what addApp and the server URL set up.
        host.js("PayModule.showVVPay", new JSONArray().put("g1").put("k1").put(server.url() + "/api").put(server.url() + "/h5").put("").toString());
        assertTrue(host.activity() instanceof VVPayActivity);
        return host;
    }

    @Test
    public void thePayPageQueriesTheOrderUntilItIsPaidThenStops() throws Exception {
        JsHost host = openPayPage();
        assertEquals(server.url() + "/h5/pay/payInfo?appPackage=com.tormevex.app.client&orderId=o1",
                shadowOf(host.webView()).getLastLoadedUrl());
        host.webjs("queryOrder", new JSONArray("[\"o1\"]"));
        // Long enough for at least one order query. The order is still unpaid, so the page stays
        // on payInfo.
        host.waitFor(2300);
        assertTrue(server.orderQueries() >= 1);
        assertTrue(shadowOf(host.webView()).getLastLoadedUrl().contains("payInfo"));
        server.pay("g1", "o1");
        host.waitFor(2300);
        assertEquals(server.url() + "/h5/pay/vvpaysuccess?isFirst=true", shadowOf(host.webView()).getLastLoadedUrl());
        // After success the query count must stay the same over another wait, which shows that
        // polling stopped.
        int queries = server.orderQueries();
        host.waitFor(2300);
        assertEquals(queries, server.orderQueries());

        host.webjs("sendDataToApp", new JSONArray("[\"first\"]"));
        host.webjs("sendDataToApp", new JSONArray("[\"second\"]"));
        // Two sends produce one callback line, and that line carries the first payload.
        assertEquals(1, host.out.stream().filter(l -> l.contains("\"callback\"")).count());
        assertEquals("[{\"VVPayH5\":\"first\"}]", host.last("call", "PayModule.showVVPay").getJSONArray("callback").toString());
    }

    @Test
    public void miniProgramPaysAreCheckedWithTheServerAndFailuresGoBackToTheGame() throws Exception {
        JsHost host = openPayPage();
        // PayPlugin.answer is still the failing default here, so the page closes and the game's
        // MainActivity is started.
        host.web("sqsdk://pay/SWIFTPASS_XCX?tokenId=t1&appId=wx1&miniProgramId=gh_1&orderId=o1");
        assertTrue(VVPayActivity.vvPayActivity == null);
        assertEquals("com.tormevex.app.client.MainActivity", host.last("action", "android.intent.action.MAIN").getString("startedActivity"));

        JsHost paid = openPayPage();
        PayPlugin.answer = "success";
        // With a successful answer the page waits on the server, so the order is paid here and the
        // success page appears after the wait.
        paid.web("sqsdk://pay/SWIFTPASS_XCX?tokenId=t1&appId=wx1&miniProgramId=gh_1&orderId=o1");
        server.pay("g1", "o1");
        paid.waitFor(2300);
        assertTrue(shadowOf(paid.webView()).getLastLoadedUrl().contains("vvpaysuccess"));
    }

    @Test
    public void theResultLinksCloseThePage() throws Exception {
        JsHost host = openPayPage();
        host.web("sqsdk://pay/cancel");
        assertTrue(VVPayActivity.vvPayActivity == null);
        assertTrue(host.activity() instanceof com.tormevex.app.client.MainActivity);

        // A package that is not installed still closes the page, and the wait lets that settle.
        JsHost noGame = openPayPage("com.not.installed");
        noGame.web("sqsdk://pay/cancel");
        noGame.waitFor(300);
        assertTrue(VVPayActivity.vvPayActivity == null);
    }
}
