/*
 * Each method invokes the callback once with one argument: the array as given, a map with
 * didCancel set to true, or a map holding the error text. A React Native callback may be invoked
 * only once, so a caller uses just one of these per callback.
 */
package com.tormevex.app.client.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/** The forms PhotoPickerModule answers JS with: the picked items, a cancel or an error. */
public class ResponseHelper {

    public void invokeArrayResponse(Callback callback, WritableArray array) {
        // Success passes the array through unchanged, so it reaches JS as an array while cancel
        // and error reach it as maps.
        callback.invoke(array);
    }

    public void invokeCancel(Callback callback) {
        // A fresh map is built for each call, so responses never share state.
        WritableMap response = Arguments.createMap();
        response.putBoolean("didCancel", true);
        callback.invoke(response);
    }

    public void invokeError(Callback callback, String error) {
        WritableMap response = Arguments.createMap();
        response.putString("error", error);
        callback.invoke(response);
    }
}
