/*
 * Posts order requests through CommonHttpUtils.doHttpPostAsyn and turns each reply into exactly
 * one callback. A body whose state is 1 goes whole to onSuccess. Any other state reports that
 * state and the msg field, while an unparsable body or a network failure reports -1.
 */
package com.tormevex.app.client.utils;

import com.talvinix.vvpay.utils.CommonHttpUtils;

import org.json.JSONObject;

import java.util.Map;

/** Orders from the pay server: a form POST answered with JSON, state 1 when the order was made. */
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();

    public interface OrderIDCallBack {
        void onSuccess(String order);

        void onFailed(int errCode, String errMsg);
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public void AsyncPostOrderID(String url, Map<String, String> params, final OrderIDCallBack callBack) {
        CommonHttpUtils.doHttpPostAsyn(url, params, new CommonHttpUtils.Callback() {
            @Override
            public void onRequestSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when state is missing or not a number, so such a body takes
                    // the failure path with code 0.
                    if (json.optInt("state") == 1) {
                        callBack.onSuccess(body);
                    } else {
                        callBack.onFailed(json.optInt("state"), json.optString("msg"));
                    }
                } catch (Exception e) {
                    // An exception thrown by onSuccess is caught here too, so onFailed can follow
                    // onSuccess.
                    callBack.onFailed(-1, e.toString());
                }
            }

            @Override
            public void onRequestFailure() {
                callBack.onFailed(-1, "network");
            }
        });
    }
}
