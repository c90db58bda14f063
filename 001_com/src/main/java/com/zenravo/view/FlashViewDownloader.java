/*
 * Downloads a zip over HTTP on a background thread, unpacks each entry into the folder given by
 * FlashDataParser.sdcardDir, and reports one result to every waiting callback. A static map keyed
 * by URL holds the callbacks for each download in flight. The first caller starts the thread,
 * later callers for the same URL only join the list, and cancelCallback drops one from it.
 */
package com.zenravo.view;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zip of flash files and unpacks it into the sdcard flash folder, where
 * FlashDataParser finds them. Callers waiting for the same address share one download.
 */
public class FlashViewDownloader {

    public interface DownloadCallback {
        void onComplete(boolean succ);

        void onProgress(float percent);
    }

    /**
     * Shared by every instance and keyed by URL alone, so a caller that joins gets the result of
     * unpacking into the first caller's folder. Every read and write synchronizes on the map
     * itself.
     */
    private static final Map<String, List<DownloadCallback>> WAITING = new HashMap<>();
    private final Context mContext;
    private String mFlashDir = "flashAnims";

    public FlashViewDownloader(Context context) {
        // Keeps the application context where there is one, so a long-lived downloader does not
        // hold on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setDownloadFlashDir(String flashDir) {
        mFlashDir = flashDir;
    }

    /** Fetches url and unpacks it, unless name is there already and overwrite is false. */
    public void downloadAnimFile(final String url, String name, boolean overwrite, DownloadCallback callback) {
        // The folder is resolved at call time, so setDownloadFlashDir must be called before this
        // to take effect.
        final File dir = FlashDataParser.sdcardDir(mContext, mFlashDir);
        if (!overwrite && new File(dir, name + ".flajson").exists()) {
            // Reported at once on the caller's thread, and the URL is not fetched at all.
            callback.onComplete(true);
            return;
        }
        synchronized (WAITING) {
            List<DownloadCallback> waiting = WAITING.get(url);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            WAITING.put(url, waiting);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, dir);
                List<DownloadCallback> waiting;
                synchronized (WAITING) {
                    // The list leaves the map before any callback runs, so a request made from
                    // here on starts a fresh download instead of joining a finished one.
                    waiting = WAITING.remove(url);
                }
                // Callbacks run on the download thread and all get the same result, and
                // cancelCallback has no effect from this point.
                for (DownloadCallback cb : waiting) {
                    cb.onComplete(ok);
                }
            }
        }, "FlashViewDownloader").start();
    }

    public void cancelCallback(String url, DownloadCallback callback) {
        synchronized (WAITING) {
            List<DownloadCallback> waiting = WAITING.get(url);
            if (waiting != null) {
                waiting.remove(callback);
            }
        }
    }

    private boolean download(String url, File dir) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int entries = 0;
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int n;
                        // read returns -1 at the end of the current entry, which ends this loop
                        // and moves on to the next entry. The buffer is reused for every entry.
                        while ((n = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    entries++;
                }
            }
            // Only file entries are counted, so an empty archive, or one holding only folders,
            // gives false even when folders were made.
            return entries > 0;
        } catch (Exception e) {
            FlashDataParser.log("[ERROR] download " + url + ": " + e);
            return false;
        }
    }
}
