/*
 * Gives the host framework one adapter for each area (activity, extend, pay, SDK and user) by
 * returning each class's getInstance(). Repeated calls therefore hand out the same objects, which
 * share state through the adapters' fields.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.apiadapter.IUserAdapter;

/**
 * 接入方请提供一个IAdapterFactory的实现，使返回值(各实例)对应于传入的渠道标识(如quicksdk_channel_name)所代表的渠道
 *
 */
public class AdapterFactory implements IAdapterFactory {

    /**
     * Takes no arguments and sets nothing, because every adapter it hands out comes from its own
     * holder.
     */
    public AdapterFactory() {
    }

    @Override
    public IActivityAdapter adtActivity() {
        return ActivityAdapter.getInstance();
    }

    @Override
    public IExtendAdapter adtExtend() {
        return ExtendAdapter.getInstance();
    }

    @Override
    public IPayAdapter adtPay() {
        return PayAdapter.getInstance();
    }

    @Override
    public ISdkAdapter adtSdk() {
        return SdkAdapter.getInstance();
    }

    @Override
    public IUserAdapter adtUser() {
        return UserAdapter.getInstance();
    }
}
