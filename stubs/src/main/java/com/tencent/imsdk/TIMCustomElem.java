package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager). */
public class TIMCustomElem extends TIMElem {
    private String desc;
    private byte[] data;
    private byte[] ext;

    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
