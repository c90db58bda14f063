/*
 * Holds the merchant credentials and device details for a payment request. The device id is filled
 * from DeviceIdUtils when the object is built, and the device type defaults to 1.
 */
package com.tormevex.app.client.pay;

import android.content.Context;

import com.tormevex.app.client.utils.DeviceIdUtils;

public class PayParams {
    //平台在商户申请的appKey
    private String APPKey;
    private String APPID;
    private int deviceType = 1; //设备类型
    private String deviceID;
    private String scid;
    private String mcid;
    private String sign;

    /**
     * The id is read once here and changes later only through setDeviceID. The request maps in
     * AliPay and WftongPay call DeviceIdUtils again rather than reading this field.
     */
    public PayParams(Context context){
        this.deviceID = DeviceIdUtils.getUniquePsuedoID(context);
    }

    public String getAPPID() {
        return APPID;
    }

    public void setAPPID(String APPID) {
        this.APPID = APPID;
    }

    public String getAPPKey() {
        return APPKey;
    }

    public void setAPPKey(String APPKey) {
        this.APPKey = APPKey;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
