/*
 * Bridges WeChat Pay to React Native. pay builds a PayReq from the JS map and sends it through the
 * IWXAPI created at construction, and isSupported reports whether the WeChat app is installed.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@ReactModule(name = "WxPay")
public class WxPayModule extends ReactContextBaseJavaModule {

  private IWXAPI api;
  public static Promise promise = null;

  public WxPayModule(ReactApplicationContext reactContext) {
    super(reactContext);
    api = WXAPIFactory.createWXAPI(reactContext, null);
  }

  @ReactMethod
  public void pay(ReadableMap map, Promise promise) {

    // The promise is kept only in this public static field, replacing any earlier call's promise;
    // pay itself never resolves or rejects it.
    WxPayModule.promise = promise;

    PayReq req = new PayReq();
    req.appId = map.getString("appId");
    req.partnerId = map.getString("partnerId");
    req.prepayId = map.getString("prepayId");
    req.packageValue = map.getString("package");
    req.nonceStr = map.getString("nonceStr");
    // timeStamp arrives as an int and is turned into its decimal string, for example 42 becomes
    // "42".
    req.timeStamp = map.getInt("timeStamp")+"";
    req.sign = map.getString("sign");
    api.sendReq(req);
  }

  /**
   * 是否已安装微信
   */
  @ReactMethod
  public void isSupported(Promise promise) {
    promise.resolve(api.isWXAppInstalled());
  }

  @Override
  public String getName() {
    return "WxPay";
  }

}
