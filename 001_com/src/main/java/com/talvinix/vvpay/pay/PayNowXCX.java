package com.talvinix.vvpay.pay;

import android.app.Activity;
import android.content.Intent;

import com.talvinix.vvpay.utils.UrlUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * PayNow's WeChat mini program payment: the mini program opens in WeChat; coming back counts as
 * having paid there, so the order gets checked. Without WeChat it fails at once.
 */
public class PayNowXCX implements IPay {
    public static final int REQUEST_CODE = 0x5b;
    private PayCallback callback;

    public void doPay(Activity activity, PayCallback callback, String params) {
        Map<String, String> param = UrlUtils.parseUrlParam(params);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, param.get("appId"));
        if (!api.isWXAppInstalled()) {
            callback.onPayPlatformCallback(0);
            return;
        }
        this.callback = callback;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = param.get("miniProgramId");
        req.path = param.get("path");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback != null) {
            callback.onPayPlatformCallback(1);
            callback = null;
        }
    }
}
