package com.tormevex.app.client.pay;

import android.content.Context;

/** The order of the AliPay channel. */
public class AliPayParams extends ProductParams {
    public AliPayParams(Context context) {
        super(context);
    }
}
