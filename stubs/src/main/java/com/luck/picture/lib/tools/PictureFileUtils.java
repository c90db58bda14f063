package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

/** Stand-in for PictureSelector's file helper. */
public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** Deletes the files in the app's external cache, where picked and taken pictures are copied. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = context.getExternalCacheDir() == null ? null : context.getExternalCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            }
        }
    }
}
