/*
 * Picks a payment implementation by SQPAYTYPE and forwards init and payment calls to it.
 * getInstance has to run before init or doPayMethod because it sets the shared static payInstance,
 * and every call replaces it.
 */
package com.tormevex.app.client.pay;

import android.app.Activity;

public class PayHelper {

    public static PayHelper instance;
    public SQPAYTYPE type ;
    public static SQPayInterface payInstance;

    private PayHelper() {}

    public static PayHelper getInstance(final SQPAYTYPE payType) {
        if (instance == null) {
            instance = new PayHelper();
        }
        instance.creatPayObject(payType);
        return instance;
    }

    /**
     * A type other than ALIPAY or WFTONGPAY leaves the previous payInstance in place, which is
     * null on first use.
     */
    private SQPayInterface creatPayObject(final SQPAYTYPE payType){
        if(SQPAYTYPE.ALIPAY == payType){
            payInstance = new AliPay();
        }else if(SQPAYTYPE.WFTONGPAY == payType){
            payInstance = new WftongPay();
        }
        return payInstance;
    }


    /**
     * appKey is not passed on to the implementation.
     */
    public void init(Activity context,String appKey) {
        payInstance.init(context);
    }



    public void doPayMethod(Activity context, String url, PayParams params,payCallBack callBack){
        payInstance.payMethod(context,url,params,callBack);
    }

    public interface payCallBack{
        void onSuccess(SQPAYTYPE type,String msg);
        void onFailed(SQPAYTYPE type,String msg);
    }
}
