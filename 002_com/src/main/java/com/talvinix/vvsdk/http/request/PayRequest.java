/*
 * Builds the relative address of the pay page from what was set with setPayInfo, setType and
 * setCurrency: the common caller fields, the platform's order id, the game's order, the current
 * user, then a sign over all of them made with the app key. setPayInfo must be called before
 * buildQuery, which reads the PayInfo without a null check.
 */
package com.talvinix.vvsdk.http.request;

import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.OrderTracker;
import com.talvinix.vvsdk.http.DeviceInfo;
import com.talvinix.vvsdk.http.HttpHelper;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

/** The pay page's address: the game's order, the platform's order and the player, signed like an API call. */
public class PayRequest {
    private PayInfo payInfo;
    private int type;
    private String currency;

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** "pay/index?k=v&...&sign=..." */
    public String buildQuery() {
        // A TreeMap keeps the keys sorted, so the joined string that is signed and the encoded
        // query both list the keys in the same order every time.
        Map<String, String> params = new TreeMap<>();
        DeviceInfo.addCommonParams(params);
        params.put("orderId", String.valueOf(OrderTracker.get()));
        params.put("cpOrderId", String.valueOf(payInfo.getOrderID()));
        params.put("money", String.valueOf(payInfo.getPrice()));
        params.put("productId", String.valueOf(payInfo.getProductId()));
        params.put("productName", String.valueOf(payInfo.getProductName()));
        params.put("roleId", String.valueOf(payInfo.getRoleId()));
        params.put("roleName", String.valueOf(payInfo.getRoleName()));
        params.put("serverId", String.valueOf(payInfo.getServerId()));
        params.put("notifyUrl", String.valueOf(payInfo.getPayNotifyUrl()));
        params.put("userId", String.valueOf(AccountManager.getCurrentAccount().getUserId()));
        params.put("type", String.valueOf(type));
        params.put("currency", String.valueOf(currency));
        // The sign is computed before it is put in the map, so it covers every other field but not
        // itself.
        params.put("sign", HashUtil.hash(HttpHelper.joinParams(params) + DeviceInfo.getSecret()));
        try {
            return "pay/index?" + HttpHelper.encodeParams(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
