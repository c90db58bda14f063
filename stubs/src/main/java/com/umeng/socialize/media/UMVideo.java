package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's shared content (see UMShareAPI). */
public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
