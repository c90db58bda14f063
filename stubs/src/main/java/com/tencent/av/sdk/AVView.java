package com.tencent.av.sdk;

/** Stand-in for the AV SDK's view request: which video of a member, at which size. */
public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
