/*
 * A RelativeLayout that sprays floating icons from a start point. startAnimatorPath(x, y) converts
 * the point to pixels, sets run and starts a background thread. Every 300 ms that thread messages
 * MyHandler, which on the handler's thread launches 20 icons. Each icon has a random drawable and
 * a random path, animates for 1500 ms while fading, then removes itself. stop and detaching clear
 * run, which ends every emitter thread. The requestLayout override re-measures and re-lays out the
 * view at its current size on the next loop pass.
 */
package com.tormevex.app.client.modules;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class TCUpvoteView extends RelativeLayout {
    public static final String TAG = TCUpvoteView.class.getSimpleName();
    /**
     * Decoded once per view in resourceLoad, one entry per drawableIds item, and shared by every
     * icon.
     */
    private BitmapDrawable[] mBitmapDrawables;
    private static int[] drawableIds = new int[]{R.drawable.ic_aixin, R.drawable.ic_shouzhi,
            R.drawable.ic_se, R.drawable.ic_naiping, R.drawable.ic_meiguihua};
    /**
     * The start point in pixels, read by getAnimPath. A new startAnimatorPath call overwrites it
     * for threads that are already running too.
     */
    int startX;
    int startY;
    /**
     * Read by every emitter thread. Each startAnimatorPath starts another thread, and a single
     * stop ends all of them.
     */
    boolean run = false;
    /**
     * Bound to the Looper of the thread that constructs the view, so bursts from the background
     * thread add views on that thread.
     */
    private final MyHandler handler = new MyHandler(this);
    private final Runnable measureAndLayout = new LayoutRunable(this);

    public TCUpvoteView(Context context) {
        super(context);
        initView(context);
    }

    public TCUpvoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TCUpvoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void startAnimatorPath(int x, int y) {
        int startX = DisplayUtil.dp2px(getContext(), x);
        int startY = DisplayUtil.dp2px(getContext(), y);
        run = true;
        this.startX = startX;
        this.startY = startY;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (run) {
                    // The handler ignores the message contents; every message triggers one burst.
                    handler.sendEmptyMessage(0x123);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void stop() {
        // Threads notice at their next loop check, up to 300 ms later. No message is sent after a
        // check that sees false.
        run = false;
    }

    /** An unmounted view's emitter threads end; nothing cancels them after this. */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.upvote_view, this);
        resourceLoad();
    }


    private void resourceLoad() {
        Bitmap[] bitmaps = new Bitmap[drawableIds.length];
        mBitmapDrawables = new BitmapDrawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), drawableIds[i]);
            mBitmapDrawables[i] = new BitmapDrawable(getResources(), bitmaps[i]);
        }
    }

    /**
     * Picks a direction: 45% up-left, 45% up-right, 5% down-left, 5% down-right, where y grows
     * downward. Offsets reach 2/3 of the width in x and 1/3 of the height in y. For w=900, h=1500
     * and start (450,1200), an up-left end lies in x (-150,450] and y (700,1200].
     */
    private AnimatorPath getAnimPath() {
        int w = getWidth(), h = getHeight();
        float controlX = 0, controlY = 0, endX, endY;
        double probability = Math.random();
        if (probability < 0.45) {
            controlX = (float) (startX - Math.random() * w * 2 / 3.0);
            controlY = (float) (startY - Math.random() * h / 3.0);
            endX = (float) (startX - Math.random() * w * 2 / 3.0);
            endY = (float) (startY - Math.random() * h / 3.0);
        } else if (probability < 0.9) {
            controlX = (float) (startX + Math.random() * w * 2 / 3.0);
            controlY = (float) (startY - Math.random() * h / 3.0);
            endX = (float) (startX + Math.random() * w * 2 / 3.0);
            endY = (float) (startY - Math.random() * h / 3.0);
        } else if (probability < 0.95) {
            controlX = (float) (startX - Math.random() * w * 2 / 3.0);
            controlY = (float) (startY + Math.random() * h / 3.0);
            endX = (float) (startX - Math.random() * w * 2 / 3.0);
            endY = (float) (startY + Math.random() * h / 3.0);
        } else {
            controlX = (float) (startX + Math.random() * w * 2 / 3.0);
            controlY = (float) (startY + Math.random() * h / 3.0);
            endX = (float) (startX + Math.random() * w * 2 / 3.0);
            endY = (float) (startY + Math.random() * h / 3.0);
        }
        AnimatorPath path = new AnimatorPath();
        path.moveTo(startX, startY);
        // Here 30% of icons curve through the control point; the rest move in a straight line and
        // ignore it.
        if (Math.random() < 0.3)
            path.secondBesselCurveTo(controlX, controlY, endX, endY);
        else
            path.lineTo(endX, endY);
        return path;
    }


    private void startAnimatorPath(AnimatorPath path) {
        final UpvoteImageView upvoteImageView = new UpvoteImageView(getContext());

        // Math.random() is below 1, so the index stays within 0 to length-1.
        int rand = (int) (Math.random() * mBitmapDrawables.length);
        upvoteImageView.setDrawable(mBitmapDrawables[rand]);

        AnimatorSet set = new AnimatorSet();
        // ObjectAnimator finds the setter for the "upvoteAnim" property on UpvoteImageView by
        // reflection, so the name must match it. PathEvaluator interpolates between the path
        // points.
        ObjectAnimator anim = ObjectAnimator.ofObject(upvoteImageView, "upvoteAnim", new PathEvaluator(), path.getPoints().toArray());
        anim.setInterpolator(new DecelerateInterpolator());

        // Thirteen evenly spaced keyframes: opaque through a quarter of the eased fraction, 0.2 at
        // that point and 0 from a third onward. AccelerateInterpolator pushes the fade later in
        // real time.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(upvoteImageView, "alpha", 1f, 1f, 1f, 0.2f,
                0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        alphaAnim.setInterpolator(new AccelerateInterpolator());

        set.playTogether(anim, alphaAnim);
        // The set's duration overrides both child animators, so position and alpha finish
        // together.
        set.setDuration(1500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing each icon when its animation ends keeps the child count bounded while
                // bursts continue.
                removeView(upvoteImageView);
                path.clearPoints();
            }
        });
        set.start();
        addView(upvoteImageView);
    }

    /**
     * 移动布局中View的位置
     */
    @Override
    public void requestLayout() {
        // Each layout request also posts a forced measure and layout at the current size.
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Holds the view weakly so the posted runnable does not keep a detached view alive.
     */
    private static class LayoutRunable implements Runnable {
        private WeakReference<ViewGroup> mView;

        public LayoutRunable(ViewGroup view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void run() {
            ViewGroup view = mView.get();
            if (view == null) return;

            // 重新测量view，或者说给他的宽高
            view.measure(
                    MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));

            // 重新摆放view，或者说告诉他的父控件把他放到什么位置
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<TCUpvoteView> mView;
        /**
         * Number of icons launched per message. At 300 ms intervals this is about 66 icons per
         * second per running thread.
         */
        private int shotsEachTime = 20;

        private MyHandler(TCUpvoteView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < shotsEachTime; i++) {
                TCUpvoteView view = mView.get();
                view.startAnimatorPath(view.getAnimPath());
            }
        }
    }
}
