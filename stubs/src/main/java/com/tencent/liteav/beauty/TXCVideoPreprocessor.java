package com.tencent.liteav.beauty;

import android.content.Context;

/** Stand-in for the beauty filter (a renderer): it keeps the levels set and passes frames through. */
public class TXCVideoPreprocessor {
    protected int filterType;
    protected int beautyStyle;
    protected int beautyLevel;
    protected int whitenessLevel;
    protected int ruddyLevel;
    protected int frames;

    public TXCVideoPreprocessor(Context context, boolean async) {
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(int whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(int ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }

    /**
     * Only counts the frame and returns 0, leaving data as given; the SDK applies the set filter
     * to it.
     */
    public int processFrame(byte[] data, int width, int height, int rotation, int inputFormat, int outputFormat) {
        frames++;
        return 0;
    }

    public void release() {
        frames = 0;
    }
}
