/*
 * Runs a payment through PayPlugin in its WeChat H5 mode. payMethod stores the callback in a
 * static field and posts the order fields to the server through HttpUtils, and payByWftong takes
 * payChannelData.token_id from the JSON reply and opens unifiedH5Pay on the UI thread. The result
 * comes back later through onActivityResult, which reads the resultCode extra and reports to the
 * stored callback.
 */
package com.tormevex.app.client.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tormevex.app.client.utils.Constans;
import com.tormevex.app.client.utils.DeviceIdUtils;
import com.tormevex.app.client.utils.HttpUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WftongPay implements SQPayInterface<WFTongParams>, WXBackInterface {


    private static String Wftongurl;
    /**
     * Static, so onActivityResult, even when called on a different WftongPay instance, reaches the
     * callback of the most recent payMethod call.
     */
    public static PayHelper.payCallBack payCallBack;

    @Override
    public void init(Activity context) {

    }

    //请求内侧服务器给取订单号
    @Override
    public void doGetOrderID(final Activity context, String url, WFTongParams wfTongParams) {
        Log.i("WFT"," doGetOrderID"+Wftongurl);
        HttpUtils.getInstance().AsyncPostOrderID(url, generaMap(context,wfTongParams), new HttpUtils.OrderIDCallBack() {
            @Override
            public void onSuccess(final String orderID) {
                // JSONException here comes only from parsing the reply in payByWftong; errors
                // after parsing are caught inside payByWftong and show the same notice.
                try {
                    Log.i("WFT", " onSuccess"+ orderID);
                    if(!TextUtils.isEmpty(orderID)){
                        payByWftong(context,orderID);
                    }else{
                        Constans.showNotice(context, "请求订单号失败");
                    }
                } catch (JSONException e) {
                    Constans.showNotice(context, "请求订单号失败");
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // HTTP failures show no notice and go straight to the caller with the server's
                // message.
                WftongPay.payCallBack.onFailed(SQPAYTYPE.WFTONGPAY,errMsg);
            }
        });
    }

    @Override
    public void payMethod(Activity context, String url, WFTongParams params,PayHelper.payCallBack callBack) {
        this.payCallBack = callBack;
        doGetOrderID(context,url,params);
    }

    /**
     * The reply is parsed outside the try, so malformed JSON propagates to doGetOrderID's handler.
     * A missing payChannelData or token_id is caught inside instead. Both cases show the same
     * notice, and neither calls the callback.
     */
    private void payByWftong(final Activity context,final String orderID) throws JSONException {

        final RequestMsg payParam = new RequestMsg();
        JSONObject jsonObject = new JSONObject(orderID);
        try{
            JSONObject jObject =(JSONObject) jsonObject.get("payChannelData");
            Log.i("token_ID",jObject.getString("token_id"));
            payParam.setTokenId(jObject.getString("token_id"));  //微信统一支付服务生成的预支付token_id
            payParam.setTradeType(MainApplication.PAY_WX_WAP);
            // The plugin opens UI, and the thread the HTTP callback runs on is not fixed here, so
            // the call is posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayPlugin.unifiedH5Pay(context, payParam);
                }
            });
        }catch (Exception e){
            Constans.showNotice(context, "请求订单号失败");
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // With no intent or no extras nothing is reported, so the callback never fires for that
        // attempt.
        if (null == data || null == data.getExtras()) {
            return;
        }
        final String resultCode2 = data.getExtras().getString("resultCode");
        Log.i("WFT",  resultCode2+"requestCode "+requestCode);
        // Only a resultCode equal to "success", ignoring case, counts as paid. For example,
        // "SUCCESS" succeeds, while null, empty or "fail" report "failed".
        if (TextUtils.isEmpty(resultCode2) || !resultCode2.equalsIgnoreCase("success")){
            payCallBack.onFailed(SQPAYTYPE.WFTONGPAY,"failed");
            Log.i("WFT",  resultCode2);
        }else{
            payCallBack.onSuccess(SQPAYTYPE.WFTONGPAY,"success");
            Log.i("WFT",  resultCode2);
        }
    }

    /**
     * Uses the same keys as AliPay's map, differing only in paytype and payChannel "1"; TreeMap
     * keeps them sorted by key.
     */
    public Map<String, String> generaMap(Context context, WFTongParams wPayParams) {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("appId", wPayParams.getAPPID());
            params.put("appKey", wPayParams.getAPPKey());
            params.put("mcid", wPayParams.getMcid());
            params.put("scid", wPayParams.getScid());
            params.put("money", wPayParams.getMoney()+"");
            params.put("productId", wPayParams.getProductId()+"");
            params.put("productName", wPayParams.getProductName());
            params.put("userId", wPayParams.getUserId());
            params.put("userName", wPayParams.getUserName());
            params.put("paytype", SQPAYTYPE.WFTONGPAY+"");
            params.put("payChannel", "1");
            params.put("deviceId", DeviceIdUtils.getUniquePsuedoID(context));
            params.put("deviceType","1");
            params.put("appName", DeviceIdUtils.getAppName(context));
            params.put("appPackage", DeviceIdUtils.getPackageName(context));
            params.put("payInside","1");
            params.put("platformId","VV");
            params.put("extension",wPayParams.getExtension());
            return params;
    }

}
