/*
 * Exposes analytics calls to JavaScript under the name AnalyticsModule and forwards each one to
 * AppStaticsUtil, which does the recording. Where needed, bridge arguments are first converted
 * into plain Java maps and lists. Profile sign-in and sign-off, plain and valued events,
 * first-launch event lists, and page start and end timing all pass straight through, and the
 * module keeps no state of its own.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.tormevex.app.client.statics.AppStaticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ReactModule(name="AnalyticsModule")
public class AnalyticsModule extends ReactContextBaseJavaModule {


    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void onProfileSignIn(String provider, String userId){
        AppStaticsUtil.onProfileSignIn(provider, userId);

    }
    @ReactMethod
    public void onProfileSignOff(){
        AppStaticsUtil.onProfileSignOff();
    }

    @ReactMethod
    public static void onEvent(String  eventKey, ReadableMap readableMap){
        // toHashMap passes the values as whatever Java objects the bridge produces, while
        // onEventValue below needs string values.
        AppStaticsUtil.onEvent(eventKey, readableMap.toHashMap());
    }

    @ReactMethod
    public static void onEventValue(String  eventKey, ReadableMap readableMap, Integer value){
        // Every attribute is read with getString, so JavaScript must pass string values here; e.g.
        // {screen: 'home'} becomes a one-entry map from screen to home.
        Map<String, String> attributes = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            attributes.put(key, readableMap.getString(key));
        }
        AppStaticsUtil.onEventValue(eventKey, attributes, value);
    }


    @ReactMethod
    public static void setFirstLaunchEvent(ReadableArray readableArray){
        // The entries are copied in array order into a Java list of strings before forwarding.
        List<String> events = new ArrayList<>();
        int size = readableArray.size();
        for(int i = 0; i<size; i++){
            events.add(readableArray.getString(i));
        }
        AppStaticsUtil.setFirstLaunchEvent(events);
    }


    @ReactMethod
    public static void onPageStart(String name){
        AppStaticsUtil.onPageStart(name);
    }


    @ReactMethod
    public static void onPageEnd(String name){
        AppStaticsUtil.onPageEnd(name);
    }

    @Override
    public String getName() {

        return "AnalyticsModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The map is returned empty, so JavaScript sees no constants on this module.
        Map<String, Object> constants = MapBuilder.newHashMap();

        return constants;
    }

}
