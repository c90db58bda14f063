package com.quicksdk.apiadapter;

/** Stand-in for the QuickSDK host's adapter factory, which a channel implements. */
public interface IAdapterFactory {
    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IUserAdapter adtUser();
}
