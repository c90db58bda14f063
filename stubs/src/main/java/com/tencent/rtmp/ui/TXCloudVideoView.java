package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for TRTC's video view (a renderer): a frame around the surface that video would be
 * drawn on, with the user it shows and the event lines a debug view would list.
 */
public class TXCloudVideoView extends FrameLayout {
    protected SurfaceView mSurfaceView;
    protected TextureView mVideoView;
    protected View mGLSurfaceView;
    private String userId;
    private final StringBuilder eventInfo = new StringBuilder();
    private int debugLogType;

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        mSurfaceView = surfaceView;
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void appendEventInfo(String info) {
        eventInfo.append(info).append('\n');
    }

    public void showVideoDebugLog(int type) {
        debugLogType = type;
    }
}
