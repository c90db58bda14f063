package com.tormevex.app.client.live.Live;

import android.content.Context;
import android.view.SurfaceView;

/** The surface the video tiles are drawn on. */
public class SQGLRootView extends SurfaceView {
    public SQGLRootView(Context context) {
        super(context);
    }
}
