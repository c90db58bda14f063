/*
 * Pairs a user id with a stream type, with equality and hashing based on both fields.
 */
package com.tencent.liteav.trtc;

public class VideoStream {
    public String            userId;
    public int streamType;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // A stream with a null userId equals nothing, not even itself.
        if (this.userId == null) {
            return false;
        }

        VideoStream videoStream = (VideoStream) obj;
        return streamType == videoStream.streamType && userId.equals(videoStream.userId);
    }

    @Override
    public int hashCode() {
        // A null userId hashes as 0, so streamType 1 then gives a hash of 1.
        return (userId == null ? 0 : userId.hashCode()) * 31 + streamType;
    }
}
