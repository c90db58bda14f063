package com.talvinix.vvsdk.support;

import android.content.Context;

import com.meituan.android.walle.ChannelInfo;

import java.io.File;

/** The channel written into the game's APK ("mc=..;sc=..;sign=.."), null when it has none. */
public final class ChannelReader {
    private ChannelReader() {
    }

    public static String readChannel(Context context) {
        ChannelInfo info = com.meituan.android.walle.ChannelReader.get(new File(context.getApplicationInfo().sourceDir));
        return info == null ? null : info.getChannel();
    }
}
