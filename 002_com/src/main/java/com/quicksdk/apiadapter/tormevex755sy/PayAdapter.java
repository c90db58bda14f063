/*
 * Turns the host's order and role data into a PayInfo and starts the channel SDK's payment, then
 * relays the outcome events routed by ActivityAdapter to the host's pay notifier. pay stores
 * orderID and orderInfo in fields that paySuccessed, payFailed and payCanceled read later, so
 * those callbacks always report on the last order started. When no pay notifier is set, each
 * callback only logs. charge is empty and getPayParams returns null.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParams;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.tormevex.sdk.open.SQPlatform;

public class PayAdapter implements IPayAdapter {
    private OrderInfo orderInfo;
    private String orderID;
    private String tag = ActivityAdapter.tag;

    @Override
    public void pay(Activity activity, String orderID, String account, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(tag, "pay");

        // A null order is reported as a failure before any field changes, so the previously stored
        // order stays in place.
        if (orderInfo == null) {
            Log.e(tag, "pay orderInfo is null error, return");
            this.payFailed("没有订单信息");
            return;
        }
        // Stored before the SDK call so the asynchronous result callbacks can read them.
        this.orderID = orderID;
        this.orderInfo = orderInfo;
        try {
            /**
             * 游戏角色数据检测非常重要， 这里需要接入方的程序 需要仔细。
             */
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

            PayInfo pay = new PayInfo();
            pay.setBuyNum(1);//固定设置
            pay.setOrderID(getOrderId());
            int cion = 0;
            try {
                // A balance that does not parse as an int, such as null or "12.5", leaves the coin
                // count at 0.
                cion = Integer.parseInt(gameRoleInfo.getGameBalance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            pay.setCoinNum(cion);//游戏货币
            // The extension carries the same id as the order, taken from getOrderId.
            pay.setExtension(getOrderId());//扩展信息
            // Converts the amount to hundredths and truncates the rest. For example, an amount of
            // 6.0 becomes 600.
            pay.setPrice((int) (orderInfo.getAmount() * 100.0));//金额
            pay.setProductId(orderInfo.getGoodsID());//商品id
            pay.setProductName(orderInfo.getGoodsName());//商品名
            pay.setProductDesc(orderInfo.getGoodsDesc());//商品描述
            pay.setRoleId(gameRoleInfo.getGameRoleID());//角色id
            try {
                // A level that is not an int skips setRoleLevel and leaves the PayInfo's own
                // value.
                pay.setRoleLevel(Integer.parseInt(gameRoleInfo.getGameRoleLevel()));//角色等级
            } catch (Exception e) {
            }

            pay.setRoleName(gameRoleInfo.getGameRoleName());//角色名
            pay.setServerId(gameRoleInfo.getServerID());//服务器id

            pay.setServerName(gameRoleInfo.getServerName());//区服name
            pay.setVip(gameRoleInfo.getVipLevel());//VIP等级

            pay.setPayNotifyUrl(getCallbackURL());
            SDKParams params = new SDKParams();
            params.put("PAY_INFO", pay);

            SQPlatform.defaultSdk().pay(activity, params);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }
    }

    public String getGoodsDes() {
        // Prefixes the count unless it is 1. A count of 1 with goods "Sword" gives "Sword", and a
        // count of 3 gives "3Sword". It needs orderInfo to have been stored by pay.
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
    }

    public String getOrderId() {
        // A null or empty host order id falls back to the order's cp order id. For example, pay(…,
        // "", …) with cp id "A1" gives "A1".
        return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
    }

    public String getCallbackURL() {

        StringBuilder url = new StringBuilder();
        // A fixed base address followed by the configured channel type, a slash and the product
        // code.
        url.append("http://callback.sdk.quicksdk.net/callback/").append(AppConfig.getInstance().getChannelType()).
                append("/").append(AppConfig.getInstance().getProductCode());

        return url.toString();
    }

    /**
     * 回调channel: pay success
     */
    public void paySuccessed() {
        Log.d(tag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Passes the host order id stored by pay, along with the stored order's cp id and
            // extras.
            QuickSDK.getInstance().getPayNotifier()
                    .onSuccess(orderID, orderInfo.getCpOrderID(),
                            orderInfo.getExtrasParams());
        }
    }

    /**
     * Needs orderInfo stored by an earlier pay. The throwable's message is passed as is, even when
     * it is null.
     */
    public void payFailed(Throwable throwable) {
        Log.e(tag, "pay failed");
        SdkAdapter.printThrowableInfo(throwable);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), throwable.getMessage(), "");
        }
    }

    public void payFailed(String failResult) {
        Log.e(tag, "pay failed: " + failResult);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Unlike the Throwable variant, this one works with no stored order and turns a null
            // message into "".
            String cpOrderID = orderInfo == null ? "" : orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, failResult == null ? "" : failResult, "");
        }
    }

    /**
     * Needs orderInfo stored by an earlier pay, because it reads the cp order id without a null
     * check.
     */
    public void payCanceled() {
        Log.d(tag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }
}
