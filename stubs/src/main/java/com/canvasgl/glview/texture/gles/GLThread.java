package com.canvasgl.glview.texture.gles;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.canvasgl.glview.texture.GLViewRenderer;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for canvasgl's GL thread (a renderer): one thread that calls the renderer in order:
 * surface created, size changed, and a frame on each render request. No OpenGL context is made:
 * what the thread's canvas draws on is what its surface shows ({@link #shown}).
 */
public class GLThread extends Thread {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final GLViewRenderer renderer;
    private volatile boolean exit;
    private volatile boolean paused;
    private volatile SurfaceTexture surface;
    private static final Map<SurfaceTexture, Bitmap> SHOWN = Collections.synchronizedMap(new WeakHashMap<>());

    GLThread(GLViewRenderer renderer, SurfaceTexture surface) {
        super("GLThread");
        this.renderer = renderer;
        this.surface = surface;
    }

    /** Called by a canvas on this thread: the surface shows what it draws on. */
    public static void show(Bitmap frame) {
        SurfaceTexture surface = Thread.currentThread() instanceof GLThread ? ((GLThread) Thread.currentThread()).surface : null;
        if (surface != null) {
            SHOWN.put(surface, frame);
        }
    }

    /** What a surface shows, as the display composes it; null before anything drew on it. */
    public static Bitmap shown(SurfaceTexture surface) {
        return SHOWN.get(surface);
    }

    @Override
    public void run() {
        try {
            while (!exit) {
                queue.take().run();
            }
        } catch (InterruptedException e) {
            // asked to exit
        }
    }

    public void setSurface(SurfaceTexture surface) {
        this.surface = surface;
    }

    public void surfaceCreated() {
        queue.add(renderer::onSurfaceCreated);
    }

    public void onWindowResize(int width, int height) {
        queue.add(() -> renderer.onSurfaceChanged(width, height));
    }

    public void requestRender() {
        if (!paused) {
            queue.add(renderer::onDrawFrame);
        }
    }

    public void requestRenderAndWait() {
        Object done = new Object();
        synchronized (done) {
            queue.add(() -> {
                renderer.onDrawFrame();
                synchronized (done) {
                    done.notifyAll();
                }
            });
            try {
                done.wait(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void surfaceDestroyed() {
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void requestExitAndWait() {
        queue.add(() -> exit = true);
        if (Thread.currentThread() != this) {
            try {
                join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Collects what the thread needs before it is made. */
    public static class Builder {
        private GLViewRenderer renderer;
        private SurfaceTexture surface;

        public Builder setRenderMode(int renderMode) {
            return this;
        }

        public Builder setSurface(SurfaceTexture surface) {
            this.surface = surface;
            return this;
        }

        public Builder setRenderer(GLViewRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public GLThread createGLThread() {
            return new GLThread(renderer, surface);
        }
    }
}
