package com.tormevex.app.client.pay;

import android.content.Intent;

/** A channel that hears back through activity results. */
public interface WXBackInterface {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
