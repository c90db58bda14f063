/*
 * Opens file streams but returns null instead of throwing when a file can't be opened, so callers
 * have to check for null. The output side creates missing parent folders first and overwrites an
 * existing file.
 */
package com.tormevex.app.client.composeaudio.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Streams for the audio files; null when the file can't be opened. */
public class FileFunction {
    public static FileInputStream GetFileInputStreamFromFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static FileOutputStream GetFileOutputStreamFromFile(String path) {
        try {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
