package com.tormevex.app.client.live.Live;

import android.content.Context;
import android.view.SurfaceView;

/** The video tile of one member: which member (the view's tag too) and which of its videos. */
public class AVVideoView extends SurfaceView {
    private final String mIdentifier;
    private final int mVideoSrcType;

    public AVVideoView(Context context, String identifier, int videoSrcType) {
        super(context);
        mIdentifier = identifier;
        mVideoSrcType = videoSrcType;
        setTag(identifier);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getVideoSrcType() {
        return mVideoSrcType;
    }
}
