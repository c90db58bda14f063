/*
 * Lays out video SurfaceViews inside a frame that fills its parent, keyed by each view's tag
 * string. Adding, removing or clearing views, and changing the anchor id or the full-screen flag,
 * each rerun layoutVideoView. That method first moves the anchor's view to the front of the list.
 * It then gives index 0 the whole layer and makes the rest small thumbnails. List order also sets
 * child order, since the swap re-adds every view in list order.
 */
package com.tormevex.app.client.Live;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public class SQAgLiveVideoLayer extends FrameLayout {
    static final String TAG = "SQVideoViewLayer";
    private int mMarginX = 6;
    private int mMarginY = 50;
    private int mPadding = 30;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mIsFull = false;
    private String mAnchorId = "";
    protected List<SurfaceView> mSQGLSurfaceViewList = new LinkedList<SurfaceView>();

    public SQAgLiveVideoLayer(final Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)));
    }

    public void setFullScreen(boolean isFull){
        Log.e(TAG, "setFullScreen|isFull = "+isFull);
        mIsFull = isFull;
        layoutVideoView();
    }
    public void setAnchorId(String anchorId) {
        Log.e(TAG, "setAnchorId|anchorId = "+anchorId);
        mAnchorId = anchorId;
        layoutVideoView();
    }

    /**
     * Views are matched by their tag's toString, so a view whose tag is already present is not
     * added, and the view already held is returned instead.
     */
    public SurfaceView addVideo(SurfaceView view) {
        int viewIndex = getViewIndexByUid(view.getTag().toString());
        if (viewIndex >= 0) {
            Log.e(TAG, "video already exist");
            return mSQGLSurfaceViewList.get(viewIndex);
        }
        Log.e(TAG, "addVideo succeed");
        addView(view);
        mSQGLSurfaceViewList.add(view);
        layoutVideoView();
        return view;
    }

    public void removeVideo(String strUid) {
        int viewIndex = getViewIndexByUid(strUid);
        if (viewIndex >= 0) {
            Log.e(TAG, "removeVideo succeed");
            SurfaceView view = mSQGLSurfaceViewList.get(viewIndex);
            mSQGLSurfaceViewList.remove(viewIndex);
            removeView(view);
            view.destroyDrawingCache();
            layoutVideoView();
        }
    }

    public int getViewIndexByUid(String uid) {
        if (uid == null) {
            return -1;
        }
        int viewIndex = -1;
        for(int i = 0; i < mSQGLSurfaceViewList.size(); ++i) {
            if (uid.equals(mSQGLSurfaceViewList.get(i).getTag().toString())) {
                viewIndex = i;
                break;
            }
        }
        return viewIndex;
    }

    private void layoutVideoView() {
        // mWidth and mHeight stay 0 in this class, so thumbnails take 24% of the layer size; for
        // example, a 1000x2000 layer gives 240x480 thumbnails and a horizontal margin of 16.
        int w = (mWidth == 0) ? (int)(getWidth() * 0.24) : mWidth;
        int h = (mHeight == 0) ? (int)(getHeight() * 0.24) : mHeight;
        mMarginX = (int)(getWidth() * 0.016);
        if (mSQGLSurfaceViewList.isEmpty()) {
            invalidate();
            return;
        }
        swapeGlVideoViewBusyList();
        int offset = 0;
        for (int i = 0; i < mSQGLSurfaceViewList.size(); i++) {
            SurfaceView view = mSQGLSurfaceViewList.get(i);
            if (view == null) {
                break;
            }
            // Index 0 fills the layer, and with full screen set it is fitted to 405:720 and turned
            // 270 degrees. For example, a 1080x1800 layer gives scaledH 1920, which is too tall,
            // so realW becomes 1800*405/720 = 1012 and the view is laid out at left 34, top 0.
            if (i == 0) {
                if(mIsFull){
                    // fit a 405:720 frame into the layer, centered
                    int realW = getWidth();
                    int realH = getHeight();
                    int scaledH = realW* 720/405;
                    if(scaledH > realH){
                        realW =  realH* 405/720;
                    }
                    else {
                        realH = scaledH;
                    }
                    int top = (getHeight() - realH) / 2;
                    int left = (getWidth() - realW) / 2;
                    view.layout(left, top, left + realW, top + realH );
                }
                else {
                    view.layout(0, 0, getWidth(), 0 + getHeight());
                }
                view.setRotation(mIsFull? 270 : 0);
            }
            else {
                // The other views are centred vertically and stacked leftward from the right edge;
                // in the 1000-wide example the first sits at left 744, offset grows by 270, and
                // the next lands at left 474.
                int top = (getHeight() - h) / 2;
                int left = getWidth() - mMarginX - w - offset;
                view.layout(left, top, left + w, top + h);
                offset += (mPadding + w);
            }
        }
        invalidate();
    }

    /**
     * Moves the view tagged with the anchor id to index 0 by swapping it with the former first
     * view. Nothing changes when there are fewer than two views, when the first view is null or
     * already the anchor, or when no view matches.
     */
    private void swapeGlVideoViewBusyList() {
        if (mSQGLSurfaceViewList.size() < 2) {
            return;
        }
        if (mSQGLSurfaceViewList.get(0) == null) {
            return;
        }
        if (mSQGLSurfaceViewList.get(0).getTag().equals(mAnchorId)) {
            return;
        }
        // Nor when no view shows the anchor.
        boolean anchorShown = false;
        for (SurfaceView view : mSQGLSurfaceViewList) {
            anchorShown |= view != null && view.getTag().equals(mAnchorId);
        }
        if (!anchorShown) {
            return;
        }

        // All children are removed and re-added in the new list order, so their stacking order
        // follows the list.
        removeAllViews();
        for(int i = 0; i < mSQGLSurfaceViewList.size(); ++i) {
            if (mSQGLSurfaceViewList.get(i) == null) {
                break;
            }
            if (mSQGLSurfaceViewList.get(i).getTag().equals(mAnchorId)) {
                SurfaceView v1 = mSQGLSurfaceViewList.get(i);
                SurfaceView v2 = mSQGLSurfaceViewList.get(0);
                mSQGLSurfaceViewList.set(i, v2);
                mSQGLSurfaceViewList.set(0, v1);
            }
        }

        for (int i = 0; i < mSQGLSurfaceViewList.size(); i++) {
            addView(mSQGLSurfaceViewList.get(i));
        }
    }

    public void removeAllVideoView() {
        for (int i = 0; i < mSQGLSurfaceViewList.size(); i++) {
            removeView(mSQGLSurfaceViewList.get(i));
        }
        mSQGLSurfaceViewList.clear();
        // With the list now empty, the relayout only invalidates.
        layoutVideoView();
    }
}
