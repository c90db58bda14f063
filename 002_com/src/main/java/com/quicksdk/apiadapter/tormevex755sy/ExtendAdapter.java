/*
 * Logs each requested function type, answers callFunction with an empty string and reports no
 * function as supported.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.IExtendAdapter;

public class ExtendAdapter implements IExtendAdapter{
    /**
     * Copied once when the singleton is built, so later changes to ActivityAdapter.tag do not
     * reach it.
     */
    private String tag = ActivityAdapter.tag;

    @Override
    public String callFunction(Activity activity, int type) {
        Log.d(tag, "callFunction:" + type);
        return "";
    }

    @Override
    public boolean isFunctionSupported(int type) {
        return false;
    }


    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

}
