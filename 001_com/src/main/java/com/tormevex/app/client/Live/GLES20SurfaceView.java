/*
 * Holds an Agora GLES20 render view together with its user id, an anchor flag and a saved
 * rectangle, so that autoLayout can later place the view at that rectangle.
 */
package com.tormevex.app.client.Live;

import android.content.Context;

import io.agora.rtc.video.ViEAndroidGLES20;

public class GLES20SurfaceView extends ViEAndroidGLES20 {
    private String mUid = "";
    private boolean mIsAnchor = false;
    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;

    public GLES20SurfaceView(Context c) {
        super(c);
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public void setIsAnchor(boolean isAnchor) {
        mIsAnchor = isAnchor;
    }

    public boolean getIsAnchor() {
        return mIsAnchor;
    }

    public void setPosLeft(int left) {
        posLeft = left;
    }

    public void setPosTop(int top) {
        posTop = top;
    }

    public void setPosWidth(int width) {
        posWidth = width;
    }

    public void setPosHeight(int height) {
        posHeight = height;
    }

    /**
     * Right and bottom are left plus width and top plus height, and any position value not yet set
     * counts as 0.
     */
    public void autoLayout() {
        super.layout(posLeft, posTop, posWidth + posLeft, posHeight + posTop);
    }
}
