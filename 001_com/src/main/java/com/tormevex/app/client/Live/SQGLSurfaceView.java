package com.tormevex.app.client.Live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tormevex.app.client.renderer.CameraRenderer;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.RendererCommon;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

/**
 * A GLSurfaceView used as an Agora IVideoSink. Sink lifecycle calls and frames are handed to a
 * CameraRenderer. Surface and renderer status callbacks are relayed to optional listeners.
 */
public class SQGLSurfaceView extends GLSurfaceView implements IVideoSink, SurfaceHolder.Callback, CameraRenderer.OnRendererStatusListener {
    private static final String TAG = SQGLSurfaceView.class.getSimpleName();
    private Context mContext;
    private String mUid = "";
    private boolean mIsAnchor = false;
    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;

    private BaseVideoRenderer mRender;
    private EglBase.Context mEglContext;
    private RendererCommon.GlDrawer mDrawer;
    private int[] mConfigAttributes;
    private SurfaceHolder.Callback mSurfaceViewListener;

    private CameraRenderer.OnRendererStatusListener mOnCameraRendererStatusListener;

    public SQGLSurfaceView(Context context) {
        super(context);
        mContext = context;
        // The renderer gets this view as its status listener, so onDrawFrame and onCameraChange
        // below arrive here and are relayed on.
        mRender = new CameraRenderer(TAG, this);
        mRender.setRenderView(this, this);
    }

    /**
     * Either listener may be null; its callbacks are then dropped. Callbacks that arrive before
     * this is called are also dropped.
     */
    public void setRendererListener(SurfaceHolder.Callback surfaceViewListener, CameraRenderer.OnRendererStatusListener cameraRenderListener){
        this.mOnCameraRendererStatusListener = cameraRenderListener;
        this.mSurfaceViewListener = surfaceViewListener;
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
    public void autoLayout() {
        // Same conversion as elsewhere: the stored width and height become right and bottom edges,
        // e.g. top 20 with height 300 gives bottom 320.
        super.layout(posLeft, posTop, posWidth + posLeft, posHeight + posTop);
    }

    /**
     * Call this method before render try to rendering a frame
     *
     * @param sharedContext the shared context you will use for rendering
     */
    public void init(EglBase.Context sharedContext){
        // The context is only stored here. It is used when onInitialize runs, so it must be set
        // before the SDK initializes the sink.
        mEglContext = sharedContext;
    }

    /**
     * Call this method before render try to rendering a frame
     *
     * @param sharedContext   the shared context you will use for rendering
     * @param configAttrs EGL configuration attributes for internal EGL rendering context
     * @param drawer      the renderer you will use for rendering
     */
    public void init(EglBase.Context sharedContext, int[] configAttrs, RendererCommon.GlDrawer drawer){
        // All three values are only stored here and are read in onInitialize.
        mEglContext = sharedContext;
        mConfigAttributes = configAttrs;
        mDrawer = drawer;
    }

    /**
     * Get the EGL context of the internal EGL rendering context
     *
     * @return the EGL context of the internal renderer
     */
    public EglBase.Context getEGLContext(){
        return mRender.getEglRender().getEglContext();
    }

    /**
     * Get the handle of the internal EGL rendering context
     *
     * @return the EGL context handle of the internal renderer
     */
    @Override
    public long getEGLContextHandle(){
        return mRender.getEGLContextHandle();
    }

    /**
     * Set the buffer type to receive in function
     * consumeByteArrayFrame/consumeByteBufferFrame/consumeTextureFrame
     *
     * @param bufferType MediaIO.BufferType.BYTE_ARRAY,
     *                   MediaIO.BufferType.BYTE_BUFFER or
     *                   MediaIO.BufferType.TEXTURE
     */
    public void setBufferType(MediaIO.BufferType bufferType) {
        mRender.setBufferType(bufferType);
    }


    /**
     * Set the pixel format to receive in function
     * consumeByteArrayFrame/consumeByteBufferFrame
     *
     * @param pixelFormat MediaIO.PixelFormat.RGBA or
     *                    MediaIO.PixelFormat.I420
     */
    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mRender.setPixelFormat(pixelFormat);
    }

    /**
     * Enable/Disable  mirroring of the rendered video
     *
     * @param mirror true if enable mirroring
     */
    public void setMirror(boolean mirror) {
        mRender.getEglRender().setMirror(mirror);
    }

    /**
     * Perform any initialization requested before
     * frames may begin to be received.
     * Callback for IVideoSink rendering video frame.
     *
     * @return true
     */
    @Override
    public boolean onInitialize() {
        Log.i(TAG, "SQGLSurfaceView onInitialize");
        // The three-argument renderer init is used only when both the drawer and the config
        // attributes are set. A drawer without attributes falls back to the shared context alone.
        if ( mDrawer != null && mConfigAttributes != null) {
            mRender.init(mEglContext, mConfigAttributes, mDrawer);
        } else {
            mRender.init(mEglContext);
        }
        // This always reports success, whatever the renderer's init did.
        return true;
    }

    /**
     * Perform any steps necessary to start processing
     * frames.
     * Callback for IVideoSink rendering video frame.
     *
     * @return true for success
     * false otherwise
     */
    @Override
    public boolean onStart() {
        // The renderer's start result is passed straight back to the SDK.
        return mRender.start();
    }

    /**
     * Perform any steps necessary to stop processing
     * frames.
     * Callback for IVideoSink rendering video frame.
     */
    @Override
    public void onStop() {
        mRender.stop();
    }

    /**
     * Perform any final cleanup if needed.
     * Callback for IVideoSink rendering video frame.
     */
    @Override
    public void onDispose() {
        mRender.release();
    }

    /**
     * Called when Agora SDK needs to provide a CPU produced video pixel buffer.
     * Callback for IVideoSink rendering video frame.
     *
     * @param data      a byte buffer containing the video frame
     * @param width     the width of the video frame
     * @param height    the height of the video frame
     * @param rotation  the clockwise rotation that should be applied to the video frame for correct rendering
     * @param format    pixel format of the video frame. See {@link MediaIO.PixelFormat}
     * @param timestamp the timestamp of the video
     */
    @Override
    public void consumeByteBufferFrame(ByteBuffer data, int format,int width,int height,int rotation, long timestamp) {
        mRender.consume(data, format, width, height, rotation, timestamp);
    }

    /**
     * Called when Agora SDK needs to provide a CPU produced video pixel buffer.
     * Callback for IVideoSink rendering video frame.
     *
     * @param data      a byte array data containing the video frame
     * @param width     the width of the video frame
     * @param height    the height of the video frame
     * @param rotation  the clockwise rotation that should be applied to the video frame for correct rendering
     * @param format    pixel format of the video frame. See {@link MediaIO.PixelFormat}
     * @param timestamp the timestamp of the video
     */
    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        mRender.consume(data, format, width, height, rotation, timestamp);
    }

    /**
     * Called when Agora SDK needs to provide a GPU pixel buffer.
     * Callback for IVideoSink rendering video frame.
     *
     * @param textureId the id of the pixel buffer
     * @param format    pixel format of the video frame. See {@link MediaIO.PixelFormat}
     * @param width     the width of the video frame
     * @param height    the height of the video frame
     * @param rotation  the clockwise rotation that should be applied to the video frame for correct rendering
     * @param timestamp the timestamp of the video
     * @param matrix    the object describing the transformation applied to the texture
     */
    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        mRender.consume(textureId, format, width, height, rotation, timestamp, matrix);
    }

    /**
     * Get the buffer type from the renderer.
     *
     * @return the buffer type required by this client
     */
    @Override
    public int getBufferType() {
        int bufferType = mRender.getBufferType();
        // -1 means no buffer type was set. Throwing keeps an unset value from reaching the SDK, so
        // setBufferType must be called before the sink is queried.
        if (bufferType != -1) {
            return bufferType;
        }
        throw new IllegalArgumentException("Buffer type is not set");
    }

    /**
     * Get the pixel format from the renderer.
     *
     * @return the pixel format provide by this client
     */
    @Override
    public int getPixelFormat() {
        int pixelFormat = mRender.getPixelFormat();
        // -1 means no pixel format was set, so setPixelFormat must be called before the SDK asks
        // for it.
        if (pixelFormat != -1) {
            return pixelFormat;
        }

        throw new IllegalArgumentException("Pixel format is not set");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Without a surface listener, the surface callbacks do nothing.
        if(mSurfaceViewListener != null){
            mSurfaceViewListener.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(mSurfaceViewListener != null){
            mSurfaceViewListener.surfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if(mSurfaceViewListener != null){
            mSurfaceViewListener.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void onDrawFrame(byte[] data, int width, int height, int rotation, float[] matrix, long timestamp) {
        // Frame and camera-change events are relayed only when a renderer status listener is set.
        if(mOnCameraRendererStatusListener != null){
            mOnCameraRendererStatusListener.onDrawFrame(data, width, height, rotation, matrix, timestamp);
        }
    }

    @Override
    public void onCameraChange(int currCameraFacing, int originCameraFacing, int result) {
        if(mOnCameraRendererStatusListener != null){
            mOnCameraRendererStatusListener.onCameraChange(currCameraFacing, originCameraFacing,result);
        }
    }
}
