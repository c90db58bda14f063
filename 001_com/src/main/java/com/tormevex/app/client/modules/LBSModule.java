/*
 * Wraps the location SDK's manager for JavaScript and reports results as "onLocationNotify" device
 * events. initSystem must run first: it fetches the manager singleton and sets GCJ-02 coordinates,
 * and startLBS then uses that field to register this module as the listener. Fixes arrive in
 * onLocationChanged, which emits state 1 with the location data, while onStatusUpdate maps
 * provider status changes to states 2 to 4. stopLBS unregisters the listener, and the static sb
 * holds a log line rebuilt on each fix.
 */
package com.tormevex.app.client.modules;

import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.Map;

@ReactModule(name = "LBSModule")
public class LBSModule extends ReactContextBaseJavaModule implements TencentLocationListener {
    private static final String TAG = "LBSModule";
    //用于获取定位服务的类
    private TencentLocationManager mLocationManager;

    // 省
    public static String PROVINCE;
    // 市
    public static String CITY;
    // 城区
    public static String DISTRIC;
    // 乡镇
    public static String TOWN;
    // 村庄
    public static String VILLAGE;
    // 街道
    public static String STREET;
    // 门楼牌号
    public static String STREETNO;
    // 详细的地址信息
    public static String ADDRESS;
    /**
     * Replaced by a new builder on every successful fix, so it holds only the latest summary line.
     * Because it is static, every instance shares it.
     */
    public static StringBuilder sb;

    public LBSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LBSModule";
    }

    /**
     * Returns a new, empty map, so no constants are exposed to JavaScript.
     */
    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.newHashMap();
    }


    /**
     * Emit failures are printed and dropped, so the listener callbacks that call this never throw.
     */
    private void sendEvent(String eventName, WritableMap params) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void stopLBS() {
        Log.i(TAG, "stopLocation");
        // Without a prior initSystem nothing has been registered, so the call is a no-op.
        if (mLocationManager == null) {
            return;
        }
        try {
            mLocationManager.removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void initSystem() {
        try {
            mLocationManager = TencentLocationManager.getInstance(getReactApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If getInstance failed, the field stays null and the coordinate setting is skipped; a
        // later startLBS then resolves -1000.
        if (mLocationManager == null) {
            return;
        }

        // 调整坐标系为 Mars 的中国国内坐标系
        try {
            mLocationManager.setCoordinateType(
                    TencentLocationManager.COORDINATE_TYPE_GCJ02
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void startLBS(final int interval, final boolean allowCache, Promise promise) {
        Log.i(TAG, "startLocation");
        //返回值
        int result = 0;
        //定位监听，定位结果有变化时由 onLocationChanged 接收
        TencentLocationListener listener = this;
        //定位请求参数
        TencentLocationRequest request;

        try {
            //配置定位参数
            request = TencentLocationRequest.create();
            //定位间隔
            request.setInterval(interval);
            //是否使用缓存策略
            request.setAllowCache(allowCache);
            //定位级别
            request.setRequestLevel(3);
            // If initSystem has not set the manager, this call throws and the catch resolves
            // -1000.
            int error = mLocationManager.requestLocationUpdates(request, listener);
            //未列出的错误码按 0 返回
            if (0 != error) {
                // Codes 1, 2 and 3 map to -1, -2 and -3; for example, error 2 resolves -2.
                if (1 == error) {
                    result = -1;
                    Log.i(TAG, " 缺少基本条件 ");
                } else if (2 == error) {
                    result = -2;
                    Log.i(TAG, " Key不正确 ");
                } else if (3 == error) {
                    result = -3;
                    Log.i(TAG, " 定位SO库加载失败 ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1000;
        }
        // The promise always resolves and never rejects: 0 for success or an unlisted code, and a
        // negative number for a known failure.
        promise.resolve(result);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errno, String reason) {
        // Only a fix with ERROR_OK produces an event; errors are just logged and JavaScript hears
        // nothing.
        if (TencentLocation.ERROR_OK == errno) {
            WritableMap data = Arguments.createMap();

            data.putDouble("latitude", tencentLocation.getLatitude());
            data.putDouble("longitude", tencentLocation.getLongitude());
            data.putDouble("altitude", tencentLocation.getAltitude());
            data.putDouble("accuracy", tencentLocation.getAccuracy());
            data.putDouble("altitude", tencentLocation.getAltitude());
            data.putString("nation", tencentLocation.getNation());
            //省
            data.putString("province", tencentLocation.getProvince());
            //市
            data.putString("city", tencentLocation.getCity());
            //城区
            data.putString("distric", tencentLocation.getDistrict());
            //乡镇
            data.putString("town", tencentLocation.getTown());
            //村庄
            data.putString("village", tencentLocation.getVillage());
            //街道
            data.putString("street", tencentLocation.getStreet());
            //门楼牌号
            data.putString("streetNo", tencentLocation.getStreetNo());
            //详细的地址信息
            data.putString("address", tencentLocation.getAddress());
            // The fields are nested under "data" beside state 1. Status changes use the same event
            // name, so listeners must branch on state.
            WritableMap params = Arguments.createMap();
            params.putInt("state", 1);
            params.putMap("data", data);
            sendEvent("onLocationNotify", params);


            sb = new StringBuilder();
            sb.append("(纬度=");
            sb.append(tencentLocation.getLatitude());
            sb.append(",经度=");
            sb.append(tencentLocation.getLongitude());
            sb.append(",精度=");

            sb.append(tencentLocation.getAccuracy());
            sb.append("), 来源=");
            sb.append(tencentLocation.getProvider());
            sb.append(", 地址=");
            sb.append(tencentLocation.getAddress());

            Log.i(TAG, sb.toString());
        } else {
            Log.i(TAG, "定位出错");
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        WritableMap params = Arguments.createMap();
        // Each check can overwrite the last, but the conditions are exclusive by status value. For
        // example, "wifi" with status 5 on Android 6.0 or later gives state 2, status 2 gives 3,
        // and status 0 gives 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "wifi".equalsIgnoreCase(name) && 5 == status) {
            params.putInt("state", 2);
        }
        if (2 == status) {
            params.putInt("state", 3);
        }
        if (status == 0) {
            params.putInt("state", 4);
        }
        // Any other status still sends the event, with an empty map and no state key.
        sendEvent("onLocationNotify", params);
    }

}
