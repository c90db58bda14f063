/*
 * Process-wide singleton that holds three things: the app id and key used to sign order queries,
 * the pending pay parameters handed over through SharedPreferences, and the listener that receives
 * data from the pay page. initData must run first, because it consumes the stored scheme data and
 * sets the credentials. doPayIfNeed then opens VVPayActivity once per pending request, and
 * backToGame relaunches the calling app named in those parameters.
 */
package com.talvinix.vvpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvinix.vvpay.utils.HandlerUtil;
import com.talvinix.vvpay.utils.LogUtils;
import com.talvinix.vvpay.utils.ToastUtils;
import com.talvinix.vvpay.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class VVPay {

    public static final String PAGE_SDK_OPEN_VV_PAY = "vvPay";

    private static VVPay instance = new VVPay();

    private String vvAppId;

    private String vvAppKey;

    private Map<String, String> payUrlParam;

    /**
     * Set once the pay page is opened so that later doPayIfNeed calls do not open it again; reset
     * when new pay data arrives.
     */
    private boolean isPayed = false;

    public static VVPay getInstance() {
        return instance;
    }

    private VVPayListener vvPayListener;

    private VVPay() {
    }

    public void initData(Context context, String vvAppId, String vvAppKey) throws UnsupportedEncodingException {
        SharedPreferences sp = context.getSharedPreferences("schemeData", Context.MODE_PRIVATE);
        String data = sp.getString("schemeData", null);
        // Stored data is used only when its page parameter is "vvPay". It is then removed from
        // preferences so the same request is not replayed; data for any other page stays in place.
        if (data != null) {
            data = URLDecoder.decode(data, "utf-8");
            LogUtils.e("VV支付协议数据:" + data);
            Map<String, String> param = UrlUtils.parseUrlParam(data);
            if (PAGE_SDK_OPEN_VV_PAY.equals(param.get("page"))) {
                // 去除page这一项
                param.remove("page");
                isPayed = false;
                payUrlParam = param;
                sp.edit().remove("schemeData").apply();
            }
        }
        this.vvAppId = vvAppId;
        this.vvAppKey = vvAppKey;

    }

    /**
     * 如果有待支付的协议数据且尚未支付, 则打开支付页面
     */
    public void doPayIfNeed(Activity activity) throws Exception {

        if (payUrlParam == null) {
            return;
        }
        if (isPayed) {
            return;
        }

        LogUtils.e("doPayIfNeed:");
        // All three endpoints built from Setting must pass the URL check; otherwise the user sees
        // a toast and is sent back to the game after 1200 ms without the page opening.
        if (!UrlUtils.isHttpUrlValid(Setting.getVVPayUrl()) || !UrlUtils.isHttpUrlValid(Setting.getVVSuccessUrl())
                || !UrlUtils.isHttpUrlValid(Setting.getQueryOrderApi())) {
            ToastUtils.showLong(activity, "无效的支付参数,尝试返回游戏");
            HandlerUtil.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    backToGame(activity);
                }
            }, 1200);
            return;
        }
        // The pay parameters, minus page, are appended as the query string of the pay page URL,
        // encoded as utf-8.
        VVPayActivity.actionStart(activity, VVPayActivity.TYPE_H5_GAME_PAY, Setting.getVVPayUrl() + "?" + UrlUtils.mapToUrlParam(payUrlParam, "utf-8"));
        isPayed = true;
    }

    public void backToGame(final Activity activity) {
        try {
            // The lookup and launch are posted to the UI thread; a null activity or missing pay
            // parameters makes the call do nothing.
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || payUrlParam == null) {
                        return;
                    }
                    String appPackge = payUrlParam.get("appPackage"); // 要跳转的app包名
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackge);
                    // No such app installed: there is no game to go back to.
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVVAppKey() {
        return vvAppKey;
    }

    public String getVVAppId() {
        return vvAppId;
    }

    public void setVvPayListener(VVPayListener vvPayListener) {
        this.vvPayListener = vvPayListener;
    }

    public VVPayListener getVvPayListener() {
        return vvPayListener;
    }

    public interface VVPayListener {
         void onH5DataDelivery(String dataDelivery);
    }
}
