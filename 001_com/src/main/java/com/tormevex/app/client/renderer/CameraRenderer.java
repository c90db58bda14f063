/*
 * Drives an Android camera as the video source of an Agora BaseVideoRenderer, pairing each kept
 * NV21 preview buffer with the GL texture frame the camera also renders. Raw bytes arrive through
 * onPreviewFrame and textures through onTextureFrameAvailable, and the single mCameraNV21Byte slot
 * links the two: it holds at most one buffer until the texture callback passes it to the listener
 * and queues it back to the camera. start opens and previews the camera, stop and changeCamera
 * release it, and release also disposes the texture helper. mCameraLock guards starting the
 * preview and tearing down the camera.
 */
package com.tormevex.app.client.renderer;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tormevex.app.client.utils.CameraUtils;
import com.tormevex.app.client.utils.FPSUtil;

import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.SurfaceTextureHelper;

/**
 * Camera 渲染
 */
public class CameraRenderer extends BaseVideoRenderer implements Camera.PreviewCallback, SurfaceTextureHelper.OnTextureFrameAvailableListener {
    public final static String TAG = CameraRenderer.class.getSimpleName();
    private Camera mCamera;//摄像头
    private int mCameraId;//摄像头id
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTextureHelper mHelper;
    /**
     * Shared between the camera callback and the texture callback: null means free, non-null means
     * a frame is waiting for its texture.
     */
    private volatile byte[] mCameraNV21Byte;

    private int mViewWidth = 1280;
    private int mViewHeight = 720;
    private final Object mCameraLock = new Object();
    private int mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Last orientations reported through onCameraChange; openCamera compares fresh values against
     * these to decide whether to notify.
     */
    private int mCameraOrientation = -100;
    private int mFrameOrientation = -100;

    private int mCameraWidth = 1280;
    private int mCameraHeight = 720;
    /**
     * The camera only delivers frames into queued buffers, so this bounds how many frames can be
     * in flight.
     */
    private static final int PREVIEW_BUFFER_COUNT = 4;
    private volatile boolean mPreviewing = false;
    private int rotation = 0;
    private OnRendererStatusListener mOnCameraRendererStatusListener;//渲染状态监听

    private FPSUtil mFPSUtil;


    public CameraRenderer(String name, OnRendererStatusListener onCameraRendererStatusListener) {
        super(name);
        this.mOnCameraRendererStatusListener = onCameraRendererStatusListener;
        mFPSUtil = new FPSUtil();
        // The camera is opened here already, so start usually skips reselection in openCamera.
        initCamera(mCurrentCameraType);
    }

    /**
     * Takes the first camera whose facing matches. If none matches, it falls back to id 0 and
     * records that camera's real facing, so mCurrentCameraType may differ from the request. With
     * no cameras the thrown exception is caught and mCamera stays null.
     */
    private void initCamera(int cameraType) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraNum = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == cameraType) {
                    mCameraId = i;
                    mCamera = Camera.open(mCameraId);
                    mCurrentCameraType = cameraInfo.facing;
                    break;
                }
            }
            if (mCamera == null) {
                if (cameraNum <= 0) {
                    throw new Exception("No camera");//没有找到摄像头
                } else {
                    mCameraId = 0;
                    Camera.getCameraInfo(mCameraId, cameraInfo);
                    mCamera = Camera.open(mCameraId);
                    mCurrentCameraType = cameraInfo.facing;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean start() {
        Log.d(TAG, "cameraRenderer  start");
        openCamera(mCurrentCameraType);
        return super.start();
    }

    @Override
    public void stop() {
        Log.d(TAG, "cameraRenderer  stop");
        releaseCamera();
        super.stop();
    }

    @Override
    public void release() {
        Log.d(TAG, "cameraRenderer  release");
        super.release();
        releaseCamera();
        // No helper exists when the camera never started.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps this frame and lets the helper deliver its next texture, which
        // onTextureFrameAvailable pairs with these bytes.
        if (mCameraNV21Byte == null) {
            mCameraNV21Byte = data;
            SurfaceTextureHelper helper = mHelper;
            if (helper != null) {//触发画面帧可用回调
                helper.returnTextureFrame();
            }
        } else {//放回缓存队列
            // A frame is already waiting, so this one is dropped and its buffer requeued at once;
            // with four buffers, at most one is ever held.
            mCamera.addCallbackBuffer(data);
        }
    }


    private void openCamera(int cameraType) {
        try {
            // Holds the facing in use before any reselection, used below to detect a switch.
            int originCameraOrientation = mCurrentCameraType;
            // After releaseCamera mCamera is null, so reopening always reselects a camera.
            if (mCurrentCameraType != cameraType || mCamera == null) {//相机类型不对
                initCamera(cameraType);//重新根据类型选择对应的摄像头
            }
            int newCameraOrientation = CameraUtils.getCameraOrientation(mCameraId);
            //同步相机显示方向
            int newFrameOrientation = CameraUtils.setCameraDisplayOrientation(mCameraId, mCamera, rotation);
            Camera.Parameters parameters = mCamera.getParameters();

            ////设置对焦模式
            CameraUtils.setFocusModes(parameters);
            ////-------------------------修配分辨率------------------------------------
            int[] previewSizeFpsRange = CameraUtils.choosePreviewSize(parameters, mCameraWidth, mCameraHeight);
            // The chosen size may differ from the request, and the buffers below follow it:
            // 1280x720 gives 1280*720*3/2 = 1,382,400 bytes each.
            mCameraWidth = previewSizeFpsRange[0];
            mCameraHeight = previewSizeFpsRange[1];
            mCamera.setParameters(parameters);
            ////-----------------开启回调预览帧---------------------------------------
            byte[][] mCameraNV21Bytes = new byte[PREVIEW_BUFFER_COUNT][mCameraWidth * mCameraHeight * 3 / 2];
            for (byte[] mCameraNV21Byte : mCameraNV21Bytes) {
                mCamera.addCallbackBuffer(mCameraNV21Byte);
            }
            mCamera.setPreviewCallbackWithBuffer(this);

            //当前相机状态改变，覆盖从上一次的状态，通知一下
            if (originCameraOrientation != mCurrentCameraType || newCameraOrientation != mCameraOrientation
                    || mFrameOrientation != newFrameOrientation) {
                mOnCameraRendererStatusListener.onCameraChange(mCurrentCameraType, newCameraOrientation, newFrameOrientation);
                mCameraOrientation = newCameraOrientation;
                mFrameOrientation = newFrameOrientation;
            }
            // Any exception above is swallowed, leaving no preview and no notification.
            cameraStartPreview();
        } catch (Exception ex) {
        }
    }


    private void cameraStartPreview() {
        //---------------------------------相机开始预览-----------------------------------
        try {
            synchronized (mCameraLock) {
                // A running preview must stop before the texture is rebound.
                if (mPreviewing) {//先停掉上一次的预览
                    mCamera.stopPreview();
                }
                if (mHelper == null) {
                    // Created once and reused across restarts, on the renderer's EGL context so
                    // its textures are usable there.
                    mHelper = SurfaceTextureHelper.create("CameraThread", getEglRender().getEglContext());
                }
                mHelper.startListening(this);
                mSurfaceTexture = mHelper.getSurfaceTexture();
                mCamera.setPreviewTexture(mSurfaceTexture);//绑定外层texture做预览
                mCamera.startPreview();
                mPreviewing = true;
                mFPSUtil.resetLimit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTextureFrameAvailable(int texture, float[] matrix, long timestamp) {
        // Textures arriving with no held frame are skipped, since there are no bytes to pair them
        // with.
        if (mCameraNV21Byte != null) {
            mOnCameraRendererStatusListener.onDrawFrame(mCameraNV21Byte, texture, mCameraWidth, mCameraHeight, matrix, timestamp);
            Camera camera = mCamera;
            if (camera != null) {
                // Returning the buffer and clearing the slot lets onPreviewFrame keep the next
                // frame.
                camera.addCallbackBuffer(mCameraNV21Byte);//每次回调取出一个数据，需要再放回一次
                mCameraNV21Byte = null;
            }
        }
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        Log.d(TAG, "cameraRenderer releaseCamera");
        try {
            synchronized (mCameraLock) {
                //先停止预览，才释放外部的
                mCameraNV21Byte = null;
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mPreviewing = false;
                    // Detaching the callback before release stops further onPreviewFrame calls on
                    // this camera.
                    mCamera.setPreviewCallbackWithBuffer(null);
                    mCamera.release();
                    mCamera = null;
                }
            }
            if (mSurfaceTexture != null) {
                // The texture belongs to mHelper, which is kept and only stops listening;
                // release() disposes both, and cameraStartPreview reuses them.
                mHelper.stopListening();
                mSurfaceTexture = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换摄像头
     */
    public void changeCamera() {
        // After release mCamera is null, so openCamera reselects by the opposite facing, or falls
        // back to camera 0 if that facing is missing.
        releaseCamera();
        openCamera(mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Get camera preview width
     */
    public int getCameraWidth() {
        return mCameraWidth;
    }

    /**
     * Get camera preview height
     */
    public int getCameraHeight() {
        return mCameraHeight;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        mViewWidth = width;
        mViewHeight = height;
        // The GL viewport follows the surface size on every change.
        GLES20.glViewport(0, 0, width, height);
    }

    public interface OnRendererStatusListener {
        void onCameraChange(int cameraType, int cameraOrientation, int frameOrientation);

        /**
         * @param data             纯图片二进制数据
         * @param tex              图片生成的纹理
         * @param width            图片宽
         * @param height           图片高
         * @param matrix           变换矩阵
         * @param timestampSeconds 时间戳
         */
        void onDrawFrame(byte[] data, int tex, int width, int height, float[] matrix, long timestampSeconds);
    }


}
