package com.tormevex.app.client.pay;

/** The pay channels; the name goes to the server as "paytype". */
public enum SQPAYTYPE {
    ALIPAY, WFTONGPAY
}
