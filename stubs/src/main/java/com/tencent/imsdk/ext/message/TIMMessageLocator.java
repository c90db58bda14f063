package com.tencent.imsdk.ext.message;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): finds a message again. */
public class TIMMessageLocator {
    private long seq;
    private long rand;
    private long timestamp;
    private boolean self;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getRand() {
        return rand;
    }

    public void setRand(long rand) {
        this.rand = rand;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
