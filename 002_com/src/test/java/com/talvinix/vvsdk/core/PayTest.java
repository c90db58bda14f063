/*
 * Checks the pay flow through SdkHost steps: a registered player pays ORDER, and the pay page
 * opens in AtyMLH5 at the test server's /pay/index address. What the host's pay notifier reports
 * depends on the server's order state and on how the page ends, not on the page's own success
 * link.
 */
package com.talvinix.vvsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talneto.sanguo.example.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** bin/sdk pay: the order on the server, the pay page, and what the page's end tells the host. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A full order with its role; its cpOrderID, cp1, is what the host gets back in the pay
     * notifier's cpOrderId.
     */
    private static final String ORDER = "{\"cpOrderID\":\"cp1\",\"goodsID\":\"g1\",\"goodsName\":\"Gem\",\"amount\":6.5,"
            + "\"role\":{\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"serverID\":\"s1\",\"serverName\":\"S1\"}}";
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init"));
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void loginAndPay() throws Exception {
        host.run(SdkHost.NEW_PLAYER);
        host.run(Arrays.asList("pay", ORDER));
        assertTrue(host.last("startedActivity", "com.talvinix.vvsdk.ui.activity.AtyMLH5").getString("url")
                .startsWith(host.server.url() + "/pay/index?"));
    }

    @Test
    public void anOrderTheServerDoesNotReportPaidEndsAsAFailure() throws Exception {
        loginAndPay();
        host.run(Arrays.asList("webjs:isSchemeSupport", "[\"sqsdk://openPay4game\"]", "web:sqsdk://pay/success"));
        assertTrue(host.last("webjs", "isSchemeSupport").getBoolean("result"));
        assertEquals("failed", host.last("notifier", "pay").getString("result"));
        assertEquals(1, host.server.orderQueries());
    }

    @Test
    public void anOrderPaidOnTheServerEndsAsASuccessWhenThePageIsLeft() throws Exception {
        loginAndPay();
        // Marks the order OrderTracker holds as paid for app 1001 on the server, so that merely
        // leaving the page with back reports success.
        host.server.pay("1001", OrderTracker.get());
        host.run(Arrays.asList("back"));
        assertEquals("success", host.last("notifier", "pay").getString("result"));
        assertEquals("cp1", host.last("notifier", "pay").getString("cpOrderId"));
    }

    @Test
    public void thePagesPayResultLinkReportsACancel() throws Exception {
        loginAndPay();
        host.run(Arrays.asList("web:sqsdk://result?status=2"));
        assertEquals("cancel", host.last("notifier", "pay").getString("result"));
    }

    @Test
    public void withNobodyLoggedInOrARefusedOrderThereIsNoPayPage() throws Exception {
        // Paying with nobody logged in toasts and sends no pay notifier. An order the server
        // refuses shows its reason in a dialog with OK, reports failed once OK is clicked, and
        // never opens AtyMLH5.
        host.run(Arrays.asList("pay", ORDER));
        assertEquals("请先登录", host.last("toast", "请先登录").getString("toast"));
        assertEquals(null, host.last("notifier", "pay"));
        host.server.refuseOrders("商品已下架");
        int mark = host.mark();
        host.run(SdkHost.NEW_PLAYER);
        host.run(Arrays.asList("pay", ORDER));
        assertEquals("[\"商品已下架\",\"OK\"]", host.since(mark, "dialog", null).get(0).getJSONArray("dialog").toString());
        host.run(Arrays.asList("click:OK"));
        assertEquals("failed", host.last("notifier", "pay").getString("result"));
        assertTrue(host.since(mark, "startedActivity", "com.talvinix.vvsdk.ui.activity.AtyMLH5").isEmpty());
    }
}
