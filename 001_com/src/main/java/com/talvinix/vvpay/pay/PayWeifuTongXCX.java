/*
 * Starts a SwiftPass unified app payment and turns its activity result into 1 (resultCode
 * "success", in any case) or 0 for the stored callback. The callback is kept from doPay until the
 * result arrives.
 */
package com.talvinix.vvpay.pay;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

/** SwiftPass's WeChat mini program payment: its cashier's resultCode "success" counts as paid there. */
public class PayWeifuTongXCX implements IPay {
    private PayCallback callback;

    public void doPay(Activity activity, PayCallback callback, RequestMsg requestMsg) {
        this.callback = callback;
        PayPlugin.unifiedAppPay(activity, requestMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PayPlugin.REQUEST_CODE || callback == null) {
            return;
        }
        // A result with no data counts as a failed payment.
        String result = data == null ? null : data.getStringExtra("resultCode");
        callback.onPayPlatformCallback("success".equalsIgnoreCase(result) ? 1 : 0);
        // Cleared after one answer, so a repeated result is ignored.
        callback = null;
    }
}
