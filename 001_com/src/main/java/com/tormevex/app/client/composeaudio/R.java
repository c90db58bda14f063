package com.tormevex.app.client.composeaudio;

public final class R {
    private R() {
    }
}
