package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's shared content (see UMShareAPI). */
public class BaseMediaObject {
    protected final String url;
    /**
     * Stored only; this share stub never reads them.
     */
    private String title;
    private String description;
    private UMImage thumb;

    public BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
