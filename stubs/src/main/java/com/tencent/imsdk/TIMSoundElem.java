package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a voice message. The
 * stand-in "uploads" it by keeping a copy of the file, which getSoundToFile gives back.
 */
public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    private final String uuid = UUID.randomUUID().toString();
    private byte[] data;

    public TIMElemType getType() {
        return TIMElemType.Sound;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            data = null;
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return data == null ? 0 : data.length;
    }

    /**
     * The progress callback is never called in this stub, whereas the SDK reports download
     * progress through it.
     */
    public void getSoundToFile(String path, TIMValueCallBack<Long> progress, TIMCallBack callback) {
        if (data == null) {
            callback.onError(6004, "file not found");
            return;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), data);
            callback.onSuccess();
        } catch (IOException e) {
            callback.onError(6004, e.toString());
        }
    }
}
