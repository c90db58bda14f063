package com.talvinix.vvsdk.http.response;

/** The platform's answer to an order: status 1 accepted (with its order id), else why not. */
public class PayOrderResult {
    private final int status;
    private final String orderId;
    private final String message;

    public PayOrderResult(int status, String orderId, String message) {
        this.status = status;
        this.orderId = orderId;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }
}
