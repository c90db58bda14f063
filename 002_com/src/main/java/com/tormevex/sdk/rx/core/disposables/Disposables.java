package com.tormevex.sdk.rx.core.disposables;

/** Disposables of the reactive core. */
public final class Disposables {
    private static final Disposable DISPOSED = new Disposable() {
        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return true;
        }
    };

    private Disposables() {
    }

    /** One that is disposed already, for work that was never scheduled. */
    public static Disposable disposed() {
        return DISPOSED;
    }
}
