/*
 * Extends WebView so that each scroll change is reported to one listener as a start, a change and,
 * once no further change arrives within STOP_DELAY, a stop. A single flag tracks whether a scroll
 * is in progress, and a posted runnable clears it. Every new change cancels and reposts that
 * runnable, so the stop comes 100 ms after the last change and carries that change's positions.
 */
package com.talvinix.vvsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A page view that tells when the reader starts scrolling, scrolls and stops (no move for 100 ms). */
public class AwareScrollWebView extends WebView {
    /**
     * Milliseconds of quiet after the last scroll change before a stop is reported.
     */
    private static final long STOP_DELAY = 100;
    private OnScrollChangeListener listener;
    private boolean scrolling;
    private int lastX;
    private int lastY;
    private int lastOldX;
    private int lastOldY;
    /**
     * Runs on the view's message queue and reads the positions saved by the last onScrollChanged.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (listener != null) {
                listener.onScrollStopped(lastX, lastY, lastOldX, lastOldY);
            }
        }
    };

    public AwareScrollWebView(Context context) {
        super(context);
    }

    public AwareScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        lastX = x;
        lastY = y;
        lastOldX = oldX;
        lastOldY = oldY;
        if (listener != null) {
            // A start goes out only for the first change after a stop. For example, changes at 0,
            // 40 and 80 ms give one start, three changes and a stop at 180 ms.
            if (!scrolling) {
                listener.onScrollStarted(x, y, oldX, oldY);
            }
            listener.onScrollChanged(x, y, oldX, oldY);
        }
        // The flag is set even when there is no listener, so a listener added in the middle of a
        // scroll gets no start for that scroll.
        scrolling = true;
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY);
    }

    public interface OnScrollChangeListener {
        void onScrollStarted(int x, int y, int oldX, int oldY);

        void onScrollChanged(int x, int y, int oldX, int oldY);

        void onScrollStopped(int x, int y, int oldX, int oldY);
    }
}
