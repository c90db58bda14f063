/*
 * Copies, writes, reads and deletes files, and copies bundled assets to disk. The asset methods
 * use the static context saved by setup. Every copy ends in the private copy helper, which creates
 * missing parent folders and streams in 8 KB blocks. Asset copies and writeFileUTF8 log their
 * errors and carry on; the other methods pass IOException to the caller.
 */
package com.tormevex.app.client.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. setup must run first: the asset copies read through the context it keeps.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Null until setup runs; the asset methods dereference it.
     */
    private static Context sContext;

    public static void setup(Context context) {
        // Keeps the application context when there is one, so a short-lived activity is not held
        // by this static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Deletes a file or a whole folder; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so only folders recurse; children go first
        // because a folder with contents cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a leftover child makes the final delete of the folder
                // return false.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
        }
    }

    /** Copies one asset to dst; a missing asset is logged and leaves dst as it was. */
    public static void copyAssetFile(String assetName, File dst) {
        try (InputStream in = sContext.getAssets().open(assetName)) {
            copy(in, dst);
        } catch (IOException e) {
            LogUtils.e(TAG, "copyAssetFile " + assetName + ": " + e);
        }
    }

    /** Copies an asset folder, with its subfolders, into dstDir. */
    public static void copyAssets(String assetDir, File dstDir) {
        try {
            String[] names = sContext.getAssets().list(assetDir);
            if (names == null) {
                return;
            }
            for (String name : names) {
                String path = assetDir + "/" + name;
                // list returns an empty array for a file, so a name with children is treated as a
                // folder; an empty asset folder is handed to copyAssetFile, whose open fails and
                // is logged.
                String[] children = sContext.getAssets().list(path);
                if (children != null && children.length > 0) {
                    copyAssets(path, new File(dstDir, name));
                } else {
                    copyAssetFile(path, new File(dstDir, name));
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "copyAssets " + assetDir + ": " + e);
        }
    }

    private static void copy(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, the FileOutputStream below throws FileNotFoundException.
            parent.mkdirs();
        }
        // An existing dst is truncated, not appended to.
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void writeFile(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append true adds to the end; false truncates first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }

    /** Writes text as UTF-8; false when it could not be written. */
    public static boolean writeFileUTF8(File file, String text, boolean append) {
        try {
            writeFile(file, text.getBytes(StandardCharsets.UTF_8), append);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeFileUTF8 " + file + ": " + e);
            return false;
        }
    }

    public static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Sized from file.length() when called; if the file shrinks meanwhile, reading stops
            // at end of stream and the rest of the array stays 0.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // A read may return fewer bytes than asked, so the loop fills the array step by
                // step.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        }
    }

    public static String readFile(File file, String charset) throws IOException {
        // An unknown charset name throws an unchecked exception from Charset.forName.
        return new String(readFile(file), Charset.forName(charset));
    }

    public static String readFileUTF8(File file) throws IOException {
        return readFile(file, "UTF-8");
    }

    public static boolean isExternalStorageWritable() {
        // Read-only media report MEDIA_MOUNTED_READ_ONLY, so they give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
