/*
 * Holds one process-wide instance, created by the first getInstance call with that call's context.
 * initCameraPreview first detaches any earlier surface and then attaches a new one to the
 * activity, so at most one is attached at a time. unInitCameraPreview detaches it and does nothing
 * when none is attached.
 */
package com.tormevex.app.client.live.Live;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;

/**
 * The camera's preview surface: a one-pixel surface on the current screen whose holder callbacks
 * tell the live views when the camera can start and must stop.
 */
public class AVCameraCaptureModel {
    private static AVCameraCaptureModel sInstance;
    private final Context mContext;
    private SurfaceView mSurfaceView;

    private AVCameraCaptureModel(Context context) {
        mContext = context;
    }

    /**
     * Keeps the first caller's context; contexts passed in later calls are ignored.
     */
    public static synchronized AVCameraCaptureModel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AVCameraCaptureModel(context);
        }
        return sInstance;
    }

    public void initCameraPreview(SurfaceHolder.Callback callback) {
        unInitCameraPreview();
        // A ReactContext gives its current activity, which may be null; any context that is
        // neither a ReactContext nor an Activity yields null.
        Activity activity = mContext instanceof ReactContext ? ((ReactContext) mContext).getCurrentActivity()
                : mContext instanceof Activity ? (Activity) mContext : null;
        if (activity == null) {
            // With no activity nothing is attached and mSurfaceView stays null.
            return;
        }
        mSurfaceView = new SurfaceView(activity);
        mSurfaceView.getHolder().addCallback(callback);
        activity.addContentView(mSurfaceView, new ViewGroup.LayoutParams(1, 1));
    }

    public void unInitCameraPreview() {
        // Checking the parent lets this run when no surface exists or it was already detached.
        if (mSurfaceView != null && mSurfaceView.getParent() != null) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        }
        mSurfaceView = null;
    }
}
