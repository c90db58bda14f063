package com.tencent.ilivefilter;

import android.content.Context;

import com.tencent.liteav.beauty.TXCVideoPreprocessor;

/** Stand-in for ILive's beauty filter, the preprocessor under its ILive name. */
public class TILFilter extends TXCVideoPreprocessor {
    public TILFilter(Context context, boolean async) {
        super(context, async);
    }
}
