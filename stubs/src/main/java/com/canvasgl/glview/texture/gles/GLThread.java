package com.canvasgl.glview.texture.gles;

import android.graphics.SurfaceTexture;

import com.canvasgl.glview.texture.GLViewRenderer;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for canvasgl's GL thread (a renderer): one thread that calls the renderer in order:
 * surface created, size changed, and a frame on each render request. No OpenGL context is made.
 */
public class GLThread extends Thread {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final GLViewRenderer renderer;
    private volatile boolean exit;
    private volatile boolean paused;

    GLThread(GLViewRenderer renderer) {
        super("GLThread");
        this.renderer = renderer;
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

        public Builder setRenderMode(int renderMode) {
            return this;
        }

        public Builder setSurface(SurfaceTexture surface) {
            return this;
        }

        public Builder setRenderer(GLViewRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public GLThread createGLThread() {
            return new GLThread(renderer);
        }
    }
}
