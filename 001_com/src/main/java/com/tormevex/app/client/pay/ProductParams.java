/*
 * Order details shared by the channel parameter classes AliPayParams and WFTongParams, layered
 * over PayParams, which receives the context. The class exposes getters only; money is an int, and
 * unset fields read as 0 or null.
 */
package com.tormevex.app.client.pay;

import android.content.Context;

/** What an order buys and for whom, on top of the app's pay parameters. */
public class ProductParams extends PayParams {
    private int money;
    private String productId;
    private String productName;
    private String userId;
    private String userName;
    private String extension;

    public ProductParams(Context context) {
        super(context);
    }

    public int getMoney() {
        return money;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getExtension() {
        return extension;
    }
}
