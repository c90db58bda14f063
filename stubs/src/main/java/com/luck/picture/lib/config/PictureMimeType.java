package com.luck.picture.lib.config;

import java.io.File;
import java.net.URLConnection;

/** Stand-in for PictureSelector's media kinds: 1 image, 2 video, 3 audio. */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The kind of a MIME type such as "image/png"; 1 when it is not a video or audio type. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return 2;
        }
        return pictureType != null && pictureType.startsWith("audio") ? 3 : 1;
    }

    /** The MIME type of a file from its name, "image/jpeg" when the name tells nothing. */
    public static String fileToType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "image/jpeg";
    }
}
