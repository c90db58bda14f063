package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): one part of a message. */
public abstract class TIMElem {
    public abstract TIMElemType getType();
}
