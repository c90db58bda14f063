/*
 * Sets the placeholder at once, then downloads and decodes the picture on a new thread and posts
 * the bitmap back to the main thread to be shown.
 */
package com.talvinix.vvsdk.support.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talvinix.vvsdk.support.MainThreadExecutor;

import java.io.InputStream;
import java.net.URL;

/** Shows a picture from the web in a view: the placeholder first, the picture once loaded. */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader instance() {
        return INSTANCE;
    }

    public void display(final String url, final ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        // The tag records which URL the view now waits for. If a reused view is given a newer URL,
        // a late result for the old one is dropped by the check below.
        view.setTag(url);
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download, or data that does not decode to a bitmap, leaves
                            // the placeholder in place.
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
