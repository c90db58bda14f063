/*
 * Plays frame animations described by FlashDataParser inside a transparent TextureView, drawing
 * each frame through a CanvasGL on a GLThread. Construction sets the fields and calls init, which
 * builds the parser and may start the default animation. play schedules CustomRunnable on a static
 * two-thread executor shared by all instances. Each tick advances the parser's clock and asks the
 * GL thread to render, and the GL thread then calls onDrawFrame to draw the current frame. The UI
 * thread, the executor thread and the GL thread all touch mDataParser and mSurfaceCreated, and no
 * tick renders until onSurfaceTextureAvailable has set mSurfaceCreated and created the GL thread.
 */
package com.zenravo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.canvasgl.CanvasGL;
import com.canvasgl.ICanvasGL;
import com.canvasgl.glview.texture.GLViewRenderer;
import com.canvasgl.glview.texture.gles.GLThread;
import com.canvasgl.util.Loggers;
import com.tormevex.app.client.flash.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GLFlashTextureView extends TextureView implements TextureView.SurfaceTextureListener, GLViewRenderer {
    /**
     * Only the first entry is passed to the FlashDataParser constructor in init, while reload
     * passes the whole list.
     */
    protected ArrayList<String> mFlashName = new ArrayList<String>();

    protected String mFlashDir = "flashAnims";

    protected ArrayList<String> mDefaultAnimName = new ArrayList<String>();
    protected int mDefaultFromIndex = 0;
    /**
     * A value of -1 means play up to the parser's max parsed frame index; play swaps it for
     * getParseFrameMaxIndex.
     */
    protected int mDefaultToIndex = -1;
    /**
     * Passed to the parser as its design width, and compared in reload to decide whether the
     * parser must be rebuilt.
     */
    protected int mDesignWidthResolution = 750;

    protected int mSetLoopTimes = 1;
    /**
     * Set by stopAt; once drawCanvas reports the animation finished, onDrawFrame keeps drawing
     * frame mStopAtIndex of these names.
     */
    ArrayList<String> mStopAtAnimName = new ArrayList<String>();
    int mStopAtIndex = 0;

    FlashDataParser mDataParser;
    private static final String TAG = GLFlashTextureView.class.getSimpleName();
    private ScheduledFuture<?> mTask;
    /**
     * Static, so every view shares these two threads; CustomRunnable holds its view weakly so a
     * scheduled task does not keep a view alive.
     */
    private static ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(2, new MyThreadFactory());

    boolean mSurfaceCreated = false;
    /**
     * CustomRunnable re-checks mSurfaceCreated while holding this lock, just before it requests a
     * render.
     */
    Object mSurfaceLock = new Object();
    private CustomRunnable mUpdateRunnable;
    private Runnable mUpdateOnMainThreadRunnable;
    private Handler mHandler;
    protected ICanvasGL mCanvas;
    private GLThread.Builder mGlThreadBuilder;
    private GLThread mGLThread;

    public GLFlashTextureView(Context context) {
        super(context);
        // A Handler made with no Looper argument binds to the looper of the constructing thread.
        mHandler = new Handler();
        mUpdateRunnable = new CustomRunnable(this);
        mUpdateOnMainThreadRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        };
        // Handler and runnables must exist before init, because init may call play, which resets
        // and schedules mUpdateRunnable.
        init();
    }

    public GLFlashTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        mUpdateRunnable = new CustomRunnable(this);
        mUpdateOnMainThreadRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        };
        // Attributes are read before init so the parser gets the XML file name, directory and
        // design width, and so autoplay sees defaultAnim.
        initAttrs(attrs);
        init();
    }

    public GLFlashTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
        mUpdateRunnable = new CustomRunnable(this);
        mUpdateOnMainThreadRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        };
        initAttrs(attrs);
        init();
    }

    public GLFlashTextureView(Context context, String flashName, String flashDir) {
        this(context, flashName, flashDir, 750);
    }

    public GLFlashTextureView(Context context, String flashName, String flashDir, int designDPI) {
        super(context);
        mHandler = new Handler();
        mUpdateRunnable = new CustomRunnable(this);
        mUpdateOnMainThreadRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.post(mUpdateRunnable);
            }
        };
        // A null or empty name is not added, so init passes null as the flash name to the parser.
        if (flashName != null && flashName.length() != 0) {
            mFlashName.add(flashName);
        }
        mFlashDir = flashDir;
        mDesignWidthResolution = designDPI;
        init();
    }

    public GLFlashTextureView(Context context, String flashName) {
        this(context, flashName, "flashAnims");
    }

    /**
     * Stores the caller's list itself, not a copy; takes effect only through reload, because the
     * parser was already built by init.
     */
    public void setFlashName(ArrayList<String> flashName) {
        mFlashName = flashName;
    }

    public void setFlashDir(String flashDir) {
        mFlashDir = flashDir;
    }

    /**
     * The list is shared with the caller, and play(int) adds the parser's default name to it if it
     * is empty.
     */
    public void setAnimName(ArrayList<String> animName) {
        mDefaultAnimName = animName;
    }

    public void setLoopTimes(int loopTimes) {
        mSetLoopTimes = loopTimes;
    }

    /**
     * Only init, which runs during construction, reads the from and to defaults; play() with no
     * arguments always starts from index 0.
     */
    public void setFromIndex(int fromIndex) {
        mDefaultFromIndex = fromIndex;
    }

    public void setToIndex(int toIndex) {
        mDefaultToIndex = toIndex;
    }

    public void setCacheImageMode(int mode) {
        // mDataParser is never null here, because every constructor calls init, which creates it.
        mDataParser.setCacheImageMode(mode);
    }

    private void initAttrs(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FlashView);
        // If the attribute is absent a null entry is added, and init then passes null as the name,
        // just as for an empty list.
        mFlashName.add(a.getString(R.styleable.FlashView_flashFileName));
        mFlashDir = a.getString(R.styleable.FlashView_flashDir);
        if(mFlashDir == null){
            mFlashDir = "flashAnims";
        }
        // Without the attribute nothing is added, so init does not autoplay.
        String defaultAnim = a.getString(R.styleable.FlashView_defaultAnim);
        if (defaultAnim != null) {
            mDefaultAnimName.add(defaultAnim);
        }
        mSetLoopTimes = a.getInt(R.styleable.FlashView_loopTimes, 1);
        mDesignWidthResolution = a.getInt(R.styleable.FlashView_designDPI,750);
        mDefaultFromIndex = a.getInt(R.styleable.FlashView_fromIndex, mDefaultFromIndex);
        mDefaultToIndex = a.getInt(R.styleable.FlashView_toIndex, mDefaultToIndex);
    }

    /**
     * The return value reports whether the parser loaded; the constructors ignore it.
     */
    private boolean init() {
        this.setSurfaceTextureListener(this);
        this.setOpaque(false);

        if (mFlashName.size() > 0) {
            mDataParser = new FlashDataParser(getContext(), mFlashName.get(0), mFlashDir, mDesignWidthResolution);
        } else {
            mDataParser = new FlashDataParser(getContext(), null, mFlashDir, mDesignWidthResolution);
        }

        if (mDataParser.isInitOk()) {
            if(mDefaultAnimName.size() > 0) {
                // Example: fromIndex -1 and toIndex 5 become play(names, loops, 0, 5), while
                // fromIndex 2 and toIndex -1 play from 2 to the parser's max parsed index.
                if (mDefaultFromIndex >= 0) {
                    if (mDefaultToIndex >= 0) {
                        play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, mDefaultToIndex);
                    } else {
                        play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex);
                    }
                } else {
                    if (mDefaultToIndex >= 0) {
                        play(mDefaultAnimName, mSetLoopTimes, 0, mDefaultToIndex);
                    } else {
                        play(mDefaultAnimName, mSetLoopTimes);
                    }
                }
            }

        } else {
            FlashDataParser.log("[ERROR] flash data parser init return false");
            return false;
        }

        return true;
    }


    public boolean reload(ArrayList<String> flashName) {
        mFlashName = flashName;
        return reload(mFlashName, mFlashDir, mDesignWidthResolution);
    }

    public boolean reload(ArrayList<String> flashName, String flashDir) {
        mFlashName = flashName;
        // mFlashDir changes in the reload below, after it is compared with the new directory.
        return reload(mFlashName, flashDir, mDesignWidthResolution);
    }

    /**
     * Each requested name must match, ignoring case, some name already loaded; the loop stops at
     * the first miss. Example: loaded a and b with request A gives a match, so a subset counts as
     * the same.
     */
    public boolean reload(ArrayList<String> flashName, String flashDir, int designDPI) {
        boolean isFindName = false;
        // An empty list leaves isFindName false, so it always forces a full reload.
        int flashCount = flashName.size();
        for (int i = 0; i < flashCount; i++) {
            isFindName = false;
            int cnt = mDataParser.getFlashName().size();
            for (int j = 0; j < cnt; j++) {
                if (flashName.get(i).equalsIgnoreCase(mDataParser.getFlashName().get(j))) {
                    isFindName = true;
                    break;
                }
            }
            if (isFindName == false) {
                break;
            }
        }

        // flashDir must be non-null, since equalsIgnoreCase is called on it.
        if (flashDir.equalsIgnoreCase(mFlashDir)
                && isFindName
                && mDesignWidthResolution == designDPI
                && mDataParser.isInitOk()) {
            Log.d("FlashView", "FlashView-reload same");
            return true;
        }
        // Playback is stopped before the parser reloads so the scheduled tick does not advance a
        // parser being rebuilt.
        stop();
        mFlashName = flashName;
        mFlashDir = flashDir;
        mDesignWidthResolution = designDPI;
        return mDataParser.reload(mFlashName, mFlashDir, mDesignWidthResolution);
    }


    public void setEventCallback(FlashDataParser.IFlashViewEventCallback callback) {
        mDataParser.setEventCallback(callback);
    }

    public void setExtraScale(float[] extraScaleX, float[] extraScaleY) {
        mDataParser.setExtraScale(extraScaleX, extraScaleY);
    }

    public void replaceBitmap(String textureName, Bitmap bitmap) {
        mDataParser.replaceBitmap(textureName, bitmap);
    }

    public void replaceBitmap(Bitmap bitmap) {
        // TextUtils.isEmpty treats null and empty alike, so with no default texture name nothing
        // is replaced.
        String textureName = mDataParser.getDefaultTexTureName();
        if (!TextUtils.isEmpty(textureName)) {
            replaceBitmap(textureName, bitmap);
        }
    }

    public void play(ArrayList<String> animName, int loopTimes, int fromIndex, int toIndex) {

        // animName needs at least one entry, because get(0) is read for logging here and below.
        if (!mDataParser.isInitOk()) {
            FlashDataParser.log("[Error] data parser is not init ok:" + animName.get(0));
            return;
        }
        // The raw value is stored before -1 is replaced, so mDefaultToIndex can keep -1 as its
        // meaning.
        mDefaultToIndex = toIndex;
        if (-1 == toIndex) {
            toIndex = mDataParser.getParseFrameMaxIndex();
        }

        boolean isSameAnim = true;
        // Names are compared position by position, ignoring case; a different count or no running
        // animation means not the same.
        if (mDataParser.getRunningAnimName() != null && (mDataParser.getRunningAnimName().size() == animName.size())) {
            int cnt = animName.size();
            for (int i = 0; i < cnt; i++) {
                if (!animName.get(i).equalsIgnoreCase(mDataParser.getRunningAnimName().get(i))) {
                    isSameAnim = false;
                    break;
                }
            }
        } else {
            isSameAnim = false;
        }

        // Only a call identical to what is playing now is ignored; the same call after the
        // animation has stopped restarts it.
        if (isSameAnim
                && mDataParser.getLoopTimes() == loopTimes
                && mDataParser.getFromIndex() == fromIndex
                && mDataParser.getToIndex() == toIndex
                && mDataParser.isPlaying()
                ) {
            Log.d("FlashView", "FlashView-play same " + animName.get(0));
            return;
        }
        // Cancels the old tick task and clears any stop-at frame; the parser is not stopped here,
        // since parser.play follows.
        innerStop();
        mDefaultAnimName = animName;
        mSetLoopTimes = loopTimes;
        mDefaultFromIndex = fromIndex;
        mDataParser.play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, toIndex);
        // Zeroing the last update time makes the first tick call handleStart and count no elapsed
        // time.
        mUpdateRunnable.reset();
        // Example: a frame time of 1/30 s gives a 33333 µs period with no initial delay; a frame
        // time under one microsecond gives period 0, which scheduleAtFixedRate rejects with
        // IllegalArgumentException.
        mTask = mScheduledExecutorService.scheduleAtFixedRate(mUpdateRunnable, 0,
                (int) (mDataParser.getOneFrameTime() * 1000000.0), TimeUnit.MICROSECONDS);
        Log.d("FlashView", "FlashView-play " + animName.get(0));
    }

    public void play(ArrayList<String> animName, int loopTimes, int fromIndex) {
        // Passes the resolved max index, so mDefaultToIndex then holds that number rather than -1.
        play(animName, loopTimes, fromIndex, mDataParser.getParseFrameMaxIndex());
    }

    public void play(ArrayList<String> animName, int loopTimes) {
        play(animName, loopTimes, 0);
    }

    public void play(int loopTimes) {
        if (mDefaultAnimName.size() == 0) {
            mDefaultAnimName.add(mDataParser.getDefaultAnimName());
        }
        play(mDefaultAnimName, loopTimes);
    }

    public void play() {
        play(mSetLoopTimes);
    }

    public boolean isPlaying() {
        return mDataParser.isPlaying();
    }

    public boolean isStoped() {
        return mDataParser.isStoped();
    }

    public boolean isPaused() {
        return mDataParser.isPaused();
    }

    /**
     * Example: if getAnimFrameMaxIndex returns 24 for the default animation, the stop frame is
     * index 23.
     */
    public void stopAtLastIndex() {
        String animName = mDataParser.getDefaultAnimName();
        mStopAtAnimName = new ArrayList<String>();
        mStopAtAnimName.add(animName);
        stopAt(mStopAtAnimName, mDataParser.getAnimFrameMaxIndex(animName) - 1);
    }

    public void stopAt(ArrayList<String> animName, int index) {
        // stop runs first because innerStop clears mStopAtAnimName and mStopAtIndex; setting them
        // before it would be undone.
        stop();
        mStopAtAnimName = animName;
        mStopAtIndex = index;
    }

    public void setScale(float scale, float extraScale) {
        setScale(scale, extraScale, true);
    }

    public void setScale(float scale, float extraScale, boolean extra) {
        mDataParser.setScale(scale, extraScale, extra);
    }

    public int getLength() {
        return mDataParser.getLength();
    }

    public void stop() {
        mDataParser.stop();
        innerStop();
    }

    private void innerStop() {
        if (mTask != null) {
            // Passing true lets the cancel interrupt a tick that is running on an executor thread.
            mTask.cancel(true);
            mTask = null;
        }
        mStopAtAnimName = null;
        mStopAtIndex = 0;
    }

    public void pause() {
        // The tick task keeps firing while paused, but each run returns early because isPaused is
        // true.
        mDataParser.pause();
    }

    public void resume() {
        mDataParser.resume();
    }

    public void stopWithIndex(int index) {
        mDataParser.stopWithIndex(index);
    }

    public void replaceFrameTexture(String textureFrom,
                                    int replaceStartIndex, int replaceEndIndex,
                                    String textureTo, String appendKey) {
        mDataParser.replaceFrameTexture(textureFrom, replaceStartIndex, replaceEndIndex, textureTo, appendKey);
    }

    public void clearBitmap() {
        mDataParser.clearBitmap();
    }

    private static class MyThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // Every executor thread gets the same name.
            return new Thread(r, "FlashViewDrawThread");
        }
    }

    private static class CustomRunnable implements Runnable {
        /**
         * Zero means the animation has not started yet, and the next successful tick sends the
         * start event.
         */
        private long mlastUpdateTime = 0;
        private long mCurrUpdateTime = 0;
        private WeakReference<GLFlashTextureView> mFlashView;

        public CustomRunnable(GLFlashTextureView v) {
            super();
            mFlashView = new WeakReference<>(v);
        }

        public void reset() {
            mlastUpdateTime = 0;
        }

        @Override
        public void run() {
            // Raises the priority of the shared pool thread on every tick, since the executor may
            // run it on either thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            GLFlashTextureView v = mFlashView.get();
            if (v == null) {
                return;
            }
            // Each early return leaves mlastUpdateTime as it was, so the next tick that gets
            // through adds all the time since the last one that did.
            if (!v.isShown()
                    || v.isPaused()
                    || v.isStoped()
                    || !v.mSurfaceCreated) {
                return;

            }

            int w = v.getWidth();
            int h = v.getHeight();
            // A view not yet laid out has zero size, so nothing is advanced or drawn.
            if (w == 0 || h == 0) {
                return;
            }

            if (mlastUpdateTime == 0) {
                mlastUpdateTime = System.currentTimeMillis();
                v.mDataParser.handleStart();
                FlashDataParser.log("flash start event");
            }

            mCurrUpdateTime = System.currentTimeMillis();
            // Example: ticks at 1000 ms and 1033 ms add 0.033 seconds to the parser's total time.
            v.mDataParser.increaseTotalTime((mCurrUpdateTime - mlastUpdateTime) / 1000.0);

            synchronized (v.mSurfaceLock) {
                // The surface can be destroyed on the UI thread between the check above and this
                // point, so it is tested again.
                if (!v.mSurfaceCreated) {
                    return;
                }
                v.requestRender();
            }

            mlastUpdateTime = mCurrUpdateTime;
        }
    }

    /**
     * Records that a GL thread was requested; onSurfaceTextureAvailable creates one for each new
     * surface.
     */
    private boolean mHasCreateGLThreadCalledOnce = false;

    protected void createGLThread() {
        // The flag is set even when no surface exists yet; surfaceDestroyed resets it.
        mHasCreateGLThreadCalledOnce = true;
        if (!mSurfaceCreated) {
            return;
        }
        // mGlThreadBuilder is only set in onSurfaceTextureAvailable, which also sets
        // mSurfaceCreated, so it is non-null once the check above passes.
        mGLThread = mGlThreadBuilder.createGLThread();
        mGLThread.start();
        freshSurface(getWidth(), getHeight());
    }

    protected void requestRender() {
        // Ticks can arrive before the GL thread exists or after surfaceDestroyed nulls it; those
        // frames are skipped with a warning.
        if (mGLThread != null) {
            mGLThread.requestRender();
        } else {
            Log.w(TAG, "GLThread is not created when requestRender");
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        Loggers.d(TAG, "onSizeChanged: ");
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        if (mGLThread != null)
            mGLThread.onWindowResize(xNew, yNew);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mGLThread != null) {
                // Make sure the GL thread is stopped so it does not leak.
                mGLThread.requestExitAndWait();
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Loggers.d(TAG, "onDetachedFromWindow: ");
        if (mGLThread != null) {
            // Blocks the UI thread until the GL thread has exited.
            mGLThread.requestExitAndWait();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // Set before createGLThread, which returns early while no surface is marked created.
        mSurfaceCreated = true;
        mGlThreadBuilder = new GLThread.Builder();
        if (mGLThread == null) {
            // The view itself is the renderer, so the GL thread calls onSurfaceCreated,
            // onSurfaceChanged and onDrawFrame below.
            mGlThreadBuilder
                    .setRenderMode(getRenderMode())
                    .setSurface(surface)
                    .setRenderer(this);
            createGLThread();
        } else {
            // An existing GL thread is kept and only given the new surface, then brought through
            // the same create, resize and redraw steps.
            mGLThread.setSurface(surface);
            freshSurface(width, height);
        }

        Log.d("FlashView", "FlashView-onSurfaceTextureAvailable");

    }

    private void freshSurface(int w, int h) {
        // The order matters: the GL side learns of the surface, then its size, then gets a redraw,
        // so onSurfaceChanged runs after onSurfaceCreated has made mCanvas.
        surfaceCreated();
        surfaceChanged(w, h);
        surfaceRedrawNeeded();
    }

    private void surfaceCreated() {
        mGLThread.surfaceCreated();
    }

    protected void surfaceChanged(int w, int h) {
        mGLThread.onWindowResize(w, h);
    }

    protected void surfaceRedrawNeeded() {
        if (mGLThread != null)
            mGLThread.requestRenderAndWait();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("FlashView", "FlashView-onSurfaceTextureSizeChanged");
        surfaceChanged(width, height);
        surfaceRedrawNeeded();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed();
        Log.d("FlashView", "FlashView-onSurfaceTextureDestroyed");
        // Returning true tells TextureView the SurfaceTexture may be released once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onPause() {
        if (mGLThread != null) {
            mGLThread.onPause();
        }
        if (mCanvas != null) {
            // onResume does not resume mCanvas; only the GL thread is resumed.
            mCanvas.pause();
        }
    }

    public void onResume() {
        if (mGLThread != null) {
            mGLThread.onResume();
        }
    }

    /**
     * Blocks until the GL thread exits. The create flag is also reset; a later surface gets a new
     * GL thread.
     */
    protected void surfaceDestroyed() {
        if (mGLThread != null) {
            mGLThread.surfaceDestroyed();
            mGLThread.requestExitAndWait();
        }
        mHasCreateGLThreadCalledOnce = false;
        // Cleared so ticks stop requesting renders until a new surface arrives.
        mSurfaceCreated = false;
        mGLThread = null;
    }

    @Override
    public void onSurfaceCreated() {
        // A new CanvasGL is made for each new GL surface, replacing the old one.
        mCanvas = new CanvasGL();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Relies on onSurfaceCreated having run first; mCanvas is not null-checked here.
        mCanvas.setSize(width, height);
    }

    @Override
    public void onDrawFrame() {
        try {
            if (mCanvas != null) {
                // drawCanvas returning false means nothing was drawn; the stop-at frame is drawn
                // only when stopAt set one.
                if (!mDataParser.drawCanvas(mCanvas, true)
                        && mStopAtAnimName != null) {
                    // Playback has ended: keep drawing the requested stop frame
                    mDataParser.drawCanvas(mCanvas, mStopAtIndex, mStopAtAnimName, false, true);
                }
            }
        } catch (Exception e) {
            // Exceptions are caught so a failing frame is only printed and does not escape
            // onDrawFrame.
            e.printStackTrace();
        }
    }

    protected int getRenderMode() {
        // Passed to the GLThread builder as its render mode; subclasses can override it to pick
        // another.
        return 0;
    }
}
