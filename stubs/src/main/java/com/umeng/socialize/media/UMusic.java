package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's music (see UMShareAPI). */
public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String url) {
        super(url);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
