package com.tencent.av.sdk;

/** Stand-in for the AV SDK's camera control: it keeps the camera state; no frames are captured. */
public class AVVideoCtrl {
    /** Set while the context is started: the camera can only open then. */
    boolean started;
    private int camera = -1;
    private boolean enabled;
    private LocalVideoPreProcessCallback preProcessCallback;

    public abstract static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    public abstract static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    public interface LocalVideoPreProcessCallback {
        void onFrameReceive(VideoFrame frame);
    }

    /** One captured frame. */
    public static class VideoFrame {
        public byte[] data;
        public int width;
        public int height;
        public int rotate;
    }

    public void initCameraSetting(int width, int height, int fps) {
    }

    /** Opens or closes a camera (0 front, 1 back); it opens only while the context is started, until it completes. */
    public int enableCamera(int cameraId, boolean enable, EnableCameraCompleteCallback callback) {
        AVContext.MAIN.post(() -> {
            int result = enable && (!started || cameraId < 0) ? 1 : 0;
            if (result == 0) {
                enabled = enable;
                camera = enable ? cameraId : camera;
            }
            callback.onComplete(enable, result);
            if (result == 0 && enable && preProcessCallback != null) {
                VideoFrame frame = new VideoFrame();
                frame.width = 4;
                frame.height = 4;
                frame.data = new byte[frame.width * frame.height * 3 / 2];
                preProcessCallback.onFrameReceive(frame);
            }
        });
        return 0;
    }

    public int enableCamera(int cameraId, boolean enable, int mode, EnableCameraCompleteCallback callback) {
        return enableCamera(cameraId, enable, callback);
    }

    /** Switches an open camera; with none open the request is refused. */
    public int switchCamera(int cameraId, SwitchCameraCompleteCallback callback) {
        if (!enabled) {
            return 1;
        }
        camera = cameraId;
        AVContext.MAIN.post(() -> callback.onComplete(cameraId, 0));
        return 0;
    }

    public void setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        preProcessCallback = callback;
    }
}
