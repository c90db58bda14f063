/*
 * Draws with Android's Canvas onto an off-screen bitmap that GLThread.show records for the
 * surface, making no OpenGL calls, unlike canvasgl, which renders through OpenGL ES.
 */
package com.canvasgl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.canvasgl.glview.texture.gles.GLThread;

/**
 * Stand-in for canvasgl's OpenGL canvas (a renderer): it draws with the platform's Canvas onto an
 * off-screen bitmap the size of the surface, which the surface of its GL thread shows.
 */
public class CanvasGL implements ICanvasGL {
    private Canvas canvas = new Canvas();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    public void setSize(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        GLThread.show(frame);
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public void pause() {
    }

    @Override
    public void clearBuffer() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
        paint.setAlpha(255);
    }

    @Override
    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    @Override
    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    @Override
    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int left, int top) {
        canvas.drawBitmap(bitmap, left, top, paint);
    }
}
