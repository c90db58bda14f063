package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for SwiftPass's payment plug-in (a billing service). It opens its cashier screen for a
 * result, as the SDK does; the cashier answers unpaid (resultCode "fail") unless a test's own call
 * sets {@link #answer}. The app's manifest declares the cashier.
 */
public class PayPlugin extends Activity {
    public static final int REQUEST_CODE = 1;
    /** The resultCode the next payments get; only a test sets another ("success" is paid). */
    public static String answer = "fail";

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        open(activity, msg);
    }

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        open(activity, msg);
    }

    private static void open(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPlugin.class);
        intent.putExtra("requestMsg", msg);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestMsg msg = (RequestMsg) getIntent().getSerializableExtra("requestMsg");
        boolean valid = msg != null && msg.getTradeType() != null;
        setResult(RESULT_OK, new Intent().putExtra("resultCode", valid ? answer : "fail"));
        finish();
    }
}
