/*
 * A Robolectric shadow for the bridge's native array. initHybrid returns null, so no native peer
 * is made, and pushMap appends each map, in push order, to the package-visible values list for
 * same-package tests to read.
 */
package com.tormevex.app.client.example;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays React Native's native bridge for code that makes its native array directly. */
@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray {
    final List<Object> values = new ArrayList<>();

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }

    @Implementation
    protected void pushMap(ReadableMap map) {
        values.add(map);
    }
}
