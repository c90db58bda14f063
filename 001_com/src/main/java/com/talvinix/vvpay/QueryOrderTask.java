/*
 * Polls the server every two seconds for a payment order's state until it reports completion, then
 * notifies the callback on the UI thread. query starts one Timer per order id. The set stops a
 * second timer from starting for an id that is already being polled, and the task's cancel
 * override removes the id again. Each tick signs a sorted appId/orderId map with the app key from
 * VVPay and posts it asynchronously. The static flag is shared by all instances: clearing it
 * elsewhere stops every running timer at its next tick, and each new query sets it back to true.
 */
package com.talvinix.vvpay;

import android.text.TextUtils;

import com.talvinix.vvpay.utils.CommonHttpUtils;
import com.talvinix.vvpay.utils.HandlerUtil;
import com.talvinix.vvpay.utils.LogUtils;
import com.talvinix.vvpay.utils.LogUtilsRelease;
import com.talvinix.vvpay.utils.MD5;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryOrderTask {

    /**
     * Global stop switch read on each tick; VVPayActivity clears it on destroy or when its page is
     * finishing.
     */
    public static boolean flagNeedTimerQueryMsg = true;
    /**
     * Order ids with a live timer; an id is added before scheduling and removed only through the
     * task's cancel.
     */
    private Set<String> setQueryingOrder = new HashSet<>();
    private Callback callback;

    public QueryOrderTask(Callback callback) {
        this.callback = callback;
    }

    public void query(final String orderId) {

        // An empty id, or one already being polled, is ignored, so repeated calls from the page
        // never stack timers.
        if (TextUtils.isEmpty(orderId) || setQueryingOrder.contains(orderId)) {
            return;
        }

        setQueryingOrder.add(orderId);
        // Setting the flag here also lets polling resume after an earlier stop; timers that were
        // already cancelled stay cancelled.
        flagNeedTimerQueryMsg = true;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!flagNeedTimerQueryMsg) {
                        LogUtilsRelease.i("flagNeedTimerQueryMsg: false, 退出定时器!");
                        this.cancel();
                        return;
                    }
                    // TreeMap keeps keys sorted, so the sign string always lists appId before
                    // orderId.
                    Map<String, String> map = new TreeMap<>();
                    map.put("appId", VVPay.getInstance().getVVAppId());
                    map.put("orderId", orderId);

                    // Example: appId a1 and orderId o9 give "appId=a1&orderId=o9", and the app key
                    // is appended before the lowercase MD5. The sign enters the map only
                    // afterwards, so it is not part of its own input.
                    String temp = getSignStr(map) + VVPay.getInstance().getVVAppKey();
                    String md5 = MD5.md5LowerCase32(temp);
                    LogUtilsRelease.i("temp: " + getSignStr(map));

                    map.put("sign", md5);
                    CommonHttpUtils.doHttpPostAsyn(Setting.getQueryOrderApi(), map, new CommonHttpUtils.Callback() {
                        @Override
                        public void onRequestSuccess(String s) {
                            try {
                                LogUtils.i("http result:" + s);
                                final JSONObject jsonResult = new JSONObject(s);
                                // Only state 1 with orderState 2 or 3 ends polling; any other
                                // answer, a parse error or a request failure just waits for the
                                // next tick.
                                if (jsonResult.optInt("state") == 1) {
                                    int orderState = jsonResult.getInt("orderState");
                                    if (orderState == 2 || orderState == 3) {
                                        if (callback != null) {
                                            HandlerUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onOrderPayComplete(orderId, jsonResult.optBoolean("userFistPay"));
                                                }
                                            });
                                        }
                                        cancel();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFailure() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean cancel() {
                setQueryingOrder.remove(orderId);
                return super.cancel();
            }
        }, 2000, 2000);
    }


    /**
     * Joins non-empty entries as key=value pairs with '&' in the map's iteration order and skips
     * the sign key; the leading '&' is trimmed. A map whose values are all empty yields an empty
     * string.
     */
    private static String getSignStr(Map<String, String> map) {
        String result = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (!TextUtils.isEmpty(value) && !key.equals("sign")) {
                result += "&" + key + "=" + value;
            }
        }
        if (result.startsWith("&")) {
            result = result.substring(1);
        }
        return result;
    }

    public interface Callback {
        void onOrderPayComplete(String orderId, boolean userFirstPay);
    }
}
