package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.talvinix.vvsdk.payment.task.PayTask;

/** Pays through SwiftPass's WeChat mini program: its plug-in answers with a result code ("success" is paid). */
public class MiniProgramPay implements PayTask.Payment {
    public void pay(Activity activity, PayTask task, RequestMsg msg) {
        task.start();
        PayPlugin.unifiedAppPay(activity, msg);
    }

    @Override
    public void handleActivityResult(PayTask task, int requestCode, int resultCode, Intent data) {
        if (requestCode == PayPlugin.REQUEST_CODE) {
            String code = data == null ? null : data.getStringExtra("resultCode");
            task.finish("success".equals(code) ? 1 : 0, code);
        }
    }
}
