package com.tormevex.app.client.pay;

import android.app.Activity;

/** A pay channel: it asks the server for an order, then pays it with its SDK. */
public interface SQPayInterface<T extends PayParams> {
    void init(Activity context);

    void doGetOrderID(Activity context, String url, T params);

    void payMethod(Activity context, String url, T params, PayHelper.payCallBack callBack);
}
