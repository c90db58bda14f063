package com.canvasgl.glview.texture;

/** Stand-in for canvasgl's renderer callbacks, called on the GL thread. */
public interface GLViewRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();
}
