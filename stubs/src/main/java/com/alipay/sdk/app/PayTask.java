package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment (a billing service): every payment comes back unpaid
 * (resultStatus 6001, the user left the cashier) unless a test's own call sets {@link #answer}.
 */
public class PayTask {
    /** The resultStatus the next payments get; only a test sets another (9000 is paid). */
    public static String answer = "6001";

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean valid = orderInfo != null && !orderInfo.isEmpty();
        result.put("resultStatus", valid ? answer : "4001");
        result.put("result", valid && "9000".equals(answer) ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        result.put("memo", valid ? "" : "order data error");
        return result;
    }
}
