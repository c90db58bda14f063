/*
 * Wraps a video render view so that layout, visibility and stacking calls go to the backing
 * SurfaceView when one is set, and fall back to the normal view otherwise. When built from a
 * Context, it feeds its touch events through a GestureDetector. A single tap calls the stored
 * click listener. If moving is enabled, a drag shifts the view's RelativeLayout margins by the
 * finger's offset from the touch-down point. The SurfaceView constructor here sets up no gesture
 * handling, so taps and drags are not handled by this class for views built that way.
 */
package com.tencent.liteav.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCVideoView extends TXCloudVideoView {
    private static final String TAG = "TRTCCloudVideoView";
    private boolean                   mMoveable;
    private OnClickListener           mClickListener;
    private GestureDetector           mSimpleOnGestureListener;

    public TRTCVideoView(SurfaceView surfaceView) {
        super(surfaceView);
    }

    /**
     * 设置布局大小。
     *
     * @param params 布局参数。
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // When a SurfaceView is set, the params go to it instead, so the surface's own size and
        // margins change rather than the wrapper's.
        if (mSurfaceView != null) {
            mSurfaceView.setLayoutParams(params);
        } else {
            super.setLayoutParams(params);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams(){
        // Mirrors setLayoutParams so a read returns the params of the same view that was written;
        // the drag handler relies on this to read the current margins.
        if (mSurfaceView != null) {
            return mSurfaceView.getLayoutParams();
        } else {
            return super.getLayoutParams();
        }
    }
    /**
     * 设置可见性。
     *
     * @param visibility 可见性。
     */
    @Override
    public void setVisibility(int visibility) {
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(visibility);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Detaches the inherited video child views and nulls their fields, so a second call finds
     * nothing to remove.
     */
    public void removeVideoView() {
        if (mVideoView != null) {
            removeView(mVideoView);
            mVideoView = null;
        }
        if (mGLSurfaceView != null) {
            removeView(mGLSurfaceView);
            mGLSurfaceView = null;
        }
    }

    public void bringToFront(){
        // A SurfaceView's surface is not reordered along with its sibling views, so it is marked
        // as a media overlay instead, which draws it above ordinary video surfaces in the window.
        if (mSurfaceView != null) {
            mSurfaceView.setZOrderMediaOverlay(true);
        } else {
            super.bringToFront();
        }
    }

    public TRTCVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mSimpleOnGestureListener = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mClickListener != null) {
                    mClickListener.onClick(TRTCVideoView.this);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture; if this returned false, the touch listener
                // would report the down event unhandled and the later scroll and tap events would
                // not arrive.
                return true;
            }

            //When the user moves the pip window
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false leaves the drag unhandled while moving is off.
                if (!mMoveable)
                    return false;
                // Only RelativeLayout params carry margins that can be moved; with other params
                // the view stays in place, though the event is still consumed.
                if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    // The offset is measured from the touch-down event, not from the previous
                    // move: with leftMargin 10, a down at x 100 and a move to x 130, newLeft is
                    // 40.
                    int newLeft = (int) (layoutParams.leftMargin + (e2.getX() - e1.getX()));
                    int newTop = (int) (layoutParams.topMargin + (e2.getY() - e1.getY()));
                    layoutParams.leftMargin = newLeft;
                    layoutParams.topMargin = newTop;
                    setLayoutParams(layoutParams);
                }
                return true;
            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mSimpleOnGestureListener.onTouchEvent(event);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here rather than handed to the superclass, so clicks arrive only
        // through the single-tap callback above.
        mClickListener = l;
    }

    /**
     * Read on every scroll event, so it can be switched at any time.
     */
    public void setMoveable(boolean moveable) {
        mMoveable = moveable;
    }
}
