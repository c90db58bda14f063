package com.talvinix.vvpay.pay;

/** How a payment channel came back: 1 means the payment went through there, so the order is checked. */
public interface PayCallback {
    void onPayPlatformCallback(int result);
}
