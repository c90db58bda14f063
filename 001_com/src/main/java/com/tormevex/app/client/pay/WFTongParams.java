package com.tormevex.app.client.pay;

import android.content.Context;

/** The order of the WFTong channel. */
public class WFTongParams extends ProductParams {
    public WFTongParams(Context context) {
        super(context);
    }
}
