package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's shared content (see UMShareAPI). */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
