/*
 * Runs an Alipay payment in two stages: payMethod stores the caller's callback and posts a sorted
 * map of order fields to the given URL through HttpUtils. The server's reply, a JSON string, goes
 * to payByAli, which takes payChannelData.orderString and runs the Alipay PayTask on a new worker
 * thread. The outcome reaches the stored payCallBack, which doGetOrderID relies on payMethod
 * having set first.
 */
package com.tormevex.app.client.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tormevex.app.client.utils.Constans;
import com.tormevex.app.client.utils.DeviceIdUtils;
import com.tormevex.app.client.utils.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay implements SQPayInterface<AliPayParams> {


    private static String AiliUrl;
    /**
     * Set by payMethod and read from both the HTTP callback and the payment thread; it stays null
     * if doGetOrderID is called on its own.
     */
    public PayHelper.payCallBack payCallBack;

    @Override
    public void init(Activity context) {

    }

    //请求内侧服务器给取订单号
    @Override
    public void doGetOrderID(final Activity activity, String url, AliPayParams aliPayParams) {
        Log.i("AILI"," doGetOrderID");

        HttpUtils.getInstance().AsyncPostOrderID(url, generaMap(activity,aliPayParams), new HttpUtils.OrderIDCallBack() {
            @Override
            public void onSuccess(final String orderID) {
                // The reply is the whole JSON response, not a bare order number. The catch takes
                // exceptions from payByAli other than JSONException, such as a failed cast of
                // payChannelData, and shows the same notice as an empty reply.
                try {
                    Log.i("AILI", " onSuccess" +orderID);
                    if (!TextUtils.isEmpty(orderID)) {
                        payByAli(activity,orderID);
                    } else {
                        Constans.showNotice(activity, "请求订单号失败");
                    }
                }catch (Exception e){
                    Constans.showNotice(activity, "请求订单号失败");
                }

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // HTTP failures show no notice and go straight to the caller with the server's
                // message.
                payCallBack.onFailed(SQPAYTYPE.ALIPAY,errMsg);
            }
        });

    }

    @Override
    public void payMethod(Activity context, String url, AliPayParams params, PayHelper.payCallBack callBack) {
        this.payCallBack = callBack;
        doGetOrderID(context,url,params);
    }

    /**
     * Expects a reply like {"payChannelData":{"orderString":"..."}}. A missing key throws
     * JSONException, which is only logged here, so neither a notice nor the callback follows.
     */
    public void payByAli(final Activity activity ,final  String orderID){
        try {
            if(TextUtils.isEmpty(orderID)){
                Constans.showNotice(activity, "请求订单号失败");
                return;
            }
            JSONObject jsonObject = new JSONObject(orderID);
            JSONObject jObject =(JSONObject) jsonObject.get("payChannelData");
            final String orderString = jObject.getString("orderString");
            if(TextUtils.isEmpty(orderString)){
                Constans.showNotice(activity, "请求订单号失败");
                return;
            }
            Log.i("PayModal", " AliOrder" +orderID);
            Log.i("ALIPay",orderString);
            // payV2 blocks until the Alipay flow ends, so it runs off the UI thread; the callback
            // is therefore invoked on this worker thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderString, true);
                    AliPayResult payResult = new AliPayResult(result);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success; any other status, including none,
                    // reports a plain "failed" without the status.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payCallBack.onSuccess(SQPAYTYPE.ALIPAY, "success");
                    } else {
                        Log.i("ZFB", resultStatus);
                        payCallBack.onFailed(SQPAYTYPE.ALIPAY, "failed");
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }


    /**
     * TreeMap keeps the keys sorted. Non-string values become strings by concatenation, so a money
     * value of 6 is sent as "6".
     */
    public Map<String, String> generaMap(Context context, AliPayParams aliPayParams) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appId", aliPayParams.getAPPID());
        params.put("appKey", aliPayParams.getAPPKey());
        params.put("mcid", aliPayParams.getMcid());
        params.put("scid", aliPayParams.getScid());
        params.put("money", aliPayParams.getMoney()+"");
        params.put("productId", aliPayParams.getProductId()+"");
        params.put("productName", aliPayParams.getProductName());
        params.put("userId", aliPayParams.getUserId());
        params.put("userName", aliPayParams.getUserName());
        params.put("paytype", SQPAYTYPE.ALIPAY+"");
        // Distinguishes this request from WftongPay's, which sends "1" with the same keys.
        params.put("payChannel", "2");
        params.put("deviceId", DeviceIdUtils.getUniquePsuedoID(context));
        params.put("deviceType","1");
        params.put("appName", DeviceIdUtils.getAppName(context));
        params.put("appPackage", DeviceIdUtils.getPackageName(context));
        params.put("payInside","1");
        params.put("platformId","VV");
        params.put("extension",aliPayParams.getExtension());
        params.toString();
        return params;
    }

}
