/*
 * Receives WeChat's payment response, hands it to the static promise that WxPayModule holds, and
 * then clears it so that each promise is settled at most once. The activity finishes right after
 * handling the intent that launched it; onNewIntent covers a delivery to an instance that still
 * exists.
 */
package com.tormevex.app.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormevex.app.client.modules.WxPayModule;

/**
 * WeChat opens this screen with the result of a payment that WxPayModule.pay asked for: the
 * waiting promise resolves with 0 when paid, and rejects with WeChat's code otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
        // Finishes at once, so no screen of its own stays on top.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, and so is a payment response when no promise is
        // waiting.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || WxPayModule.promise == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxPayModule.promise.resolve(0);
        } else {
            WxPayModule.promise.reject(String.valueOf(resp.errCode), resp.errStr);
        }
        // Cleared so that a later response cannot settle the same promise again.
        WxPayModule.promise = null;
    }
}
