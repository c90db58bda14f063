package com.talvinix.vvsdk.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Receives SDK events: each of its methods marked {@link Subscribe} with an event's number is
 * called with that event's values (private methods too). Values beyond the method's parameters
 * are dropped; missing ones are null.
 */
public abstract class SDKEventReceiver {

    void dispatch(int event, Object... values) {
        for (Method method : getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || subscribe.event() != event) {
                continue;
            }
            method.setAccessible(true);
            try {
                method.invoke(this, Arrays.copyOf(values, method.getParameterTypes().length));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            }
        }
    }
}
