package com.tormevex.app.client.live.Live;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tormevex.app.client.Live.SQAgLiveVideoLayer;

import java.util.List;

/**
 * The video tiles of the AV SDK's members, laid out as the Agora layer lays its views out (the
 * anchor fills the layer, the others are small tiles), shown in the given container.
 */
public class SQVideoViewLayer extends SQAgLiveVideoLayer {
    private int mIsPCMode;

    public SQVideoViewLayer(Context context, ViewGroup container) {
        super(context);
        container.addView(this);
    }

    /** Shows a member's video; a member already shown keeps its tile. */
    public void addVideo(String identifier, int videoSrcType, int index) {
        addVideo(new AVVideoView(getContext(), identifier, videoSrcType));
    }

    public void removeVideo(String identifier, int videoSrcType) {
        removeVideo(identifier);
    }

    /** Mirrors a member's tile left to right, unless the video comes from a PC. */
    public void setMirror(boolean mirror, String identifier) {
        int index = getViewIndexByUid(identifier);
        if (index >= 0) {
            mSQGLSurfaceViewList.get(index).setScaleX(mirror && mIsPCMode == 0 ? -1 : 1);
        }
    }

    /** 0: the anchor streams from a phone, 1: from a PC. */
    public void setIsPCMode(int isPCMode) {
        mIsPCMode = isPCMode;
    }

    public List<SurfaceView> getVideoViewList() {
        return mSQGLSurfaceViewList;
    }
}
