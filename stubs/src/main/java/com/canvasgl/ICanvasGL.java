package com.canvasgl;

import android.graphics.Bitmap;

/** Stand-in for canvasgl's canvas (a GL renderer): the drawing calls the app makes. */
public interface ICanvasGL {
    void setSize(int width, int height);

    int getWidth();

    void pause();

    void clearBuffer();

    void save();

    void restore();

    void translate(float x, float y);

    void rotate(float degrees);

    void scale(float sx, float sy);

    void setAlpha(int alpha);

    void drawBitmap(Bitmap bitmap, int left, int top);
}
