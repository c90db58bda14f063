package com.luck.picture.lib.model;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for PictureSelector's album loader: reads the images of the media store, newest first,
 * into one folder of all images followed by one folder per directory.
 */
public class LocalMediaLoader {
    private final FragmentActivity activity;
    private final boolean isGif;

    /**
     * type and videoMaxSecond are ignored, so only images are loaded, unlike PictureSelector,
     * whose loader reads videos or audio by type.
     */
    public LocalMediaLoader(FragmentActivity activity, int type, boolean isGif, long videoMaxSecond) {
        this.activity = activity;
        this.isGif = isGif;
    }

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    /**
     * The query and the listener both run on the calling thread.
     */
    public void loadAllMedia(LocalMediaLoadListener listener) {
        LocalMediaFolder all = new LocalMediaFolder();
        Map<String, LocalMediaFolder> folders = new LinkedHashMap<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                isGif ? null : MediaStore.MediaColumns.MIME_TYPE + "!=?", isGif ? null : new String[]{"image/gif"},
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                LocalMedia media = new LocalMedia(cursor.getString(0), cursor.getString(1));
                all.getImages().add(media);
                String bucket = String.valueOf(cursor.getString(2));
                if (!folders.containsKey(bucket)) {
                    folders.put(bucket, new LocalMediaFolder());
                }
                folders.get(bucket).getImages().add(media);
            }
        }
        List<LocalMediaFolder> result = new ArrayList<>();
        if (!all.getImages().isEmpty()) {
            result.add(all);
            result.addAll(folders.values());
        }
        listener.loadComplete(result);
    }
}
