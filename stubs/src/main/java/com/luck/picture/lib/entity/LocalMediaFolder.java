package com.luck.picture.lib.entity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PictureSelector's album: the images of one folder. */
public class LocalMediaFolder {
    private final List<LocalMedia> images = new ArrayList<>();
    private boolean checked;

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
