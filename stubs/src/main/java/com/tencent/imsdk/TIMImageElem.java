package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): an image sent from
 * a local file; the stand-in keeps the file where it is and gives it as the original's address.
 */
public class TIMImageElem extends TIMElem {
    private String path;
    private final List<TIMImage> images = new ArrayList<>();

    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
        images.clear();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        images.add(new TIMImage(TIMImageType.Original, UUID.randomUUID().toString(), Uri.file(path),
                new File(path).length(), Math.max(0, bounds.outWidth), Math.max(0, bounds.outHeight)));
    }

    public List<TIMImage> getImageList() {
        return images;
    }

    /** File addresses. */
    static final class Uri {
        static String file(String path) {
            return "file://" + path;
        }
    }
}
