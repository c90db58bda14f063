package com.talvinix.vvsdk.support;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** Whole-file reads and writes of text. */
public final class FileIo {
    private FileIo() {
    }

    /** The file's text; empty when it cannot be read. */
    public static StringBuilder read(String path, String charset) {
        return new StringBuilder(readText(new File(path), charset));
    }

    /** The file's text; empty when it cannot be read. */
    public static String readText(File file, String charset) {
        try {
            return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the text as UTF-8, making the folders; false when it cannot. */
    public static boolean write(String path, String text) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeText(String path, String text) {
        return write(path, text);
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /** A size for people: 512B, 1.50KB, 2.00MB, 1.00GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
