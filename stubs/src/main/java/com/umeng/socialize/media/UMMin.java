package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's mini program card (see UMShareAPI). */
public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
