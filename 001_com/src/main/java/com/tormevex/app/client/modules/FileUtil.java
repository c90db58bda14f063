package com.tormevex.app.client.modules;

import com.tormevex.app.client.utils.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's small JSON files (version, bigVersion, the config file).
 */
public class FileUtil {

    /** The value of key in a JSON file as text, or null when the file or key is missing. */
    public static String readJsonFileData(File file, String key) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readJsonFileData(in, key);
        }
    }

    /** The value of key in a JSON stream as text, or null when it is missing; the stream is closed. */
    public static String readJsonFileData(InputStream in, String key) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            return json.has(key) ? json.getString(key) : null;
        } catch (org.json.JSONException e) {
            return null;
        } finally {
            in.close();
        }
    }

    /** The whole JSON file, or null when it can't be read as JSON. */
    public static JSONObject readJsonFile(File file) {
        try {
            return new JSONObject(FileUtils.readFileUTF8(file));
        } catch (Exception e) {
            return null;
        }
    }
}
