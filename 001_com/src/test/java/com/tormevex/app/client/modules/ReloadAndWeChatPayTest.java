/*
 * Checks two modules reached from JS. ResUpdateModule.reloadJS must send the navigation RELOAD
 * broadcast and replace main.jsbundle with the contents of temp_main.jsbundle in the files
 * directory. WxPay.pay keeps its promise open until the host feeds it a payment response. A
 * nonzero errCode rejects with that code as text, and errCode 0 resolves 0.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Hot reload of a downloaded bundle, and WeChat pay answered by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ReloadAndWeChatPayTest {

    @Test
    public void reloadBroadcastsAndLoadsTheDownloadedBundle() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        File files = host.app.getFilesDir();
        // Places new content under the temp_ name, where reloadJS looks for a downloaded bundle.
        FileUtils.writeFileUTF8(new File(files, "temp_main.jsbundle"), "new bundle", false);
        host.js("ResUpdateModule.reloadJS", "[]");
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.reactnativenavigation.broadcast.RELOAD".equals(i.getAction())));
        assertEquals("new bundle", FileUtils.readFileUTF8(new File(files, "main.jsbundle")));
        // The temp file must be gone afterwards, so its content is moved into place rather than
        // copied alongside it.
        assertFalse(new File(files, "temp_main.jsbundle").exists());
    }

    @Test
    public void weChatsAnswerSettlesThePayPromise() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // isSupported resolves false under the test host.
        assertFalse(host.js("WxPay.isSupported", "[]").getBoolean("resolve"));
        String order = "[{\"appId\": \"wx1\", \"partnerId\": \"p\", \"prepayId\": \"pp\", \"package\": \"Sign=WXPay\","
                + " \"nonceStr\": \"n\", \"timeStamp\": 1700000000, \"sign\": \"s\"}]";
        host.js("WxPay.pay", order);
        // A response with errCode -2 rejects the pending pay promise, with "-2" as the first
        // reject value.
        host.wechatPay(new JSONObject("{\"errCode\": -2, \"errStr\": \"cancelled\"}"));
        assertEquals("-2", host.last("call", "WxPay.pay").getJSONArray("reject").getString(0));
        // A second order after a rejection must still be accepted and settled by the next
        // response.
        host.js("WxPay.pay", order);
        host.wechatPay(new JSONObject("{\"errCode\": 0}"));
        assertEquals(0, host.last("call", "WxPay.pay").getInt("resolve"));
    }
}
