package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.talvinix.vvsdk.http.HttpHelper;
import com.talvinix.vvsdk.payment.task.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Pays in BrameLio's WeChat mini program ("appId", "userName", "path" of the link): WeChat opens it,
 * and the pay is then checked with the server; without WeChat it ends unpaid.
 */
public class BrameLioPay implements PayTask.Payment {
    public void pay(Activity activity, PayTask task, String params) {
        Map<String, String> query = HttpHelper.parseQuery("?" + params);
        task.start();
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = query.get("userName");
        req.path = query.get("path");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        boolean sent = WXAPIFactory.createWXAPI(activity, query.get("appId")).sendReq(req);
        task.finish(sent ? 1 : 0, sent ? "launched" : "no WeChat");
    }

    @Override
    public void handleActivityResult(PayTask task, int requestCode, int resultCode, Intent data) {
    }
}
