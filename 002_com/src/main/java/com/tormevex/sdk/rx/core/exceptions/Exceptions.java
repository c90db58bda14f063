package com.tormevex.sdk.rx.core.exceptions;

/** The reactive core's exception helpers: RxJava's. */
public final class Exceptions {
    private Exceptions() {
    }

    /** Rethrows an error unchecked: a runtime exception or error as it is, any other wrapped. */
    public static RuntimeException propagate(Throwable error) {
        throw io.reactivex.exceptions.Exceptions.propagate(error);
    }
}
