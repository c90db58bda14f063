package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** Stand-in for the Umeng share SDK's image (see UMShareAPI). */
public class UMImage extends BaseMediaObject {
    public UMImage(Context context, String url) {
        super(url);
    }

    public UMImage(Context context, File file) {
        super(file.getAbsolutePath());
    }
}
