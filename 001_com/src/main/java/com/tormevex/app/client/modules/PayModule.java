/*
 * Exposes payment entry points to JavaScript as the native module "PayModule". aliPay runs the
 * Alipay PayTask on a pool thread and reports the outcome as an "onPayResult" device event, not
 * through a callback. showVVPay sets the VVPay Setting values, initialises the VVPay singleton and
 * answers through a one-shot callback. The module registers itself for activity events in its
 * constructor and unregisters when the catalyst instance is destroyed. In between, activity
 * results with request code 1 go to its WftongPay instance.
 */
package com.tormevex.app.client.modules;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talvinix.vvpay.Setting;
import com.talvinix.vvpay.VVPay;
import com.tormevex.app.client.pay.AliPayResult;
import com.tormevex.app.client.pay.WftongPay;
import com.tormevex.app.client.utils.ThreadPoolUtil;

import java.util.Map;

@ReactModule(name = "PayModule")
public class PayModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Created once with the module and reused for every activity result forwarded by
     * onActivityResult.
     */
    private WftongPay wftongPay;
    public PayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        wftongPay = new WftongPay();
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void aliPay(final String orderString) {
        // payV2 waits for the Alipay flow to finish, so the work goes to ThreadPoolUtil instead of
        // running on the bridge thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String,String> result = alipay.payV2(orderString,true);
                AliPayResult resultObj = new AliPayResult(result);
                String resultStatus = resultObj.getResultStatus();
                Log.i("PayModule ZFB",resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    sendEvent(1,"success");
                } else {
                    // Every other status string, null included, ends up here as state -1 with
                    // result "failed".
                    sendEvent(-1,"failed");
                }
            }
        };
        ThreadPoolUtil.run(payRunnable);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Pairs with the registration in the constructor, so a destroyed module stops receiving
        // activity results.
        getReactApplicationContext().removeActivityEventListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result reaches every registered listener, so this module forwards only
        // request code 1; the photo picker module uses 188 to 190.
        if(1 == requestCode) {
            wftongPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds {state, data:{payType:2, result}} and emits it as the JS event "onPayResult"; for
     * example, status "9000" gives {state:1, data:{payType:2, result:"success"}}. Exceptions are
     * printed and swallowed, so JS then receives no event for that payment.
     */
    private void sendEvent(int state, String result) {
        try {
            WritableMap map = Arguments.createMap();
            map.putInt("state",state);

            WritableMap data = Arguments.createMap();
            data.putInt("payType", 2);
            data.putString("result", result);
            map.putMap("data", data);

            ReactApplicationContext context = getReactApplicationContext();
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onPayResult", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * VVPay
     **/
    @ReactMethod
    public void showVVPay(String appId,String appKey,String apiUrl,String h5PayUrl,String h5PayReferer, final Callback callback)
    {
        try {
            Log.i("showVVPay","appId="+appId+",appKey=***,apiUrl="+apiUrl+",h5PayUrl="+h5PayUrl+",h5PayReferer="+h5PayReferer);
            Setting.setApiUrl(apiUrl);
            Setting.setH5PayReferer(h5PayReferer);
            Setting.setH5PayUrl(h5PayUrl);

            VVPay.getInstance().initData(getCurrentActivity(), appId, appKey);
            VVPay.getInstance().setVvPayListener(new VVPay.VVPayListener() {
                // A React Native callback may be invoked once: later deliveries are dropped.
                private boolean delivered = false;

                @Override
                public void onH5DataDelivery(String data) {
                    // A null payload or a missing callback is ignored without setting delivered,
                    // so a later non-null payload can still go through.
                    if(null != callback && null != data && !delivered) {
                        delivered = true;
                        WritableMap map = Arguments.createMap();
                        map.putString("VVPayH5", data);
                        callback.invoke(map);
                    }
                }
            });
            VVPay.getInstance().doPayIfNeed(getCurrentActivity());
        } catch (Exception e) {
            // Any exception during setup sends VVPay back to the game with the current activity,
            // and the JS callback is never invoked.
            e.printStackTrace();
            VVPay.getInstance().backToGame(getCurrentActivity());
        }
    }

    @Override
    public String getName() {
        return "PayModule";
    }
}
