package com.talvinix.vvpay.pay;

import android.content.Intent;

/** A payment channel that hears back through activity results. */
public interface IPay {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
