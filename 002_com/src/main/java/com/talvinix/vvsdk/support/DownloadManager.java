/*
 * Downloads files over HTTP and keeps one task per url in a static registry, so repeated requests
 * for a url share a single task and its listeners. enqueueDownload decides, per call, whether to
 * fail at once, replay a finished result, restart, wait or start. executeDownload marks the task
 * as downloading and queues an OkHttp call. The callback streams the body into a temp file named
 * by a hash of the final url, renames it after the url's last path segment, records the outcome on
 * the task and calls notifyFinish. notifyFinish reaches the listeners on the main thread and then
 * clears them. Progress reaches listeners through a main-thread tick repeated every second while
 * the task stays downloading.
 */
package com.talvinix.vvsdk.support;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.talvinix.vvsdk.util.HashUtil;

public class DownloadManager {
    /**
     * Keyed by url. enqueueDownload is the only method that adds entries and none removes them, so
     * a url keeps its task and state for the life of the process.
     */
    private static Map<String, DownloadTask> tasks = new HashMap<>();
    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private OkHttpClient httpClient;

    /**
     * One OkHttp client is shared by all downloads, each run as an asynchronous call.
     */
    private DownloadManager() {
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Lookup is by url, so the argument may be a fresh task object; an unregistered url reports
     * false.
     */
    public boolean isFinished(DownloadTask task) {
        if (tasks.containsKey(task.url)) {
            DownloadTask downloadTask = tasks.get(task.url);
            return downloadTask.isFinished();
        }
        return false;
    }

    public boolean isDownloading(@NonNull DownloadTask task) {
        if (tasks.containsKey(task.url)) {
            DownloadTask downloadTask = tasks.get(task.url);
            return downloadTask.isDownloading();
        }
        return false;
    }

    public File getDownloadFile(@NonNull DownloadTask task) {
        if (tasks.containsKey(task.url)) {
            DownloadTask downloadTask = tasks.get(task.url);
            return downloadTask.getFile();
        }
        // For an unregistered url, returns the argument's own file field, which stays null until a
        // download sets it.
        return task.getFile();
    }

    /**
     * Unknown urls are ignored, so a listener attached before enqueueDownload is never called.
     */
    public void attachListener(DownloadTask task, DownloadListener listener) {
        if (tasks.containsKey(task.url)) {
            DownloadTask downloadTask = tasks.get(task.url);
            downloadTask.addListeners(task.listeners);
            downloadTask.addDownloadListener(listener);
            if (downloadTask.isCompleted()) {
                downloadTask.notifyFinish();
            }
        }
    }

    public synchronized void startDownload(DownloadTask task, final DownloadListener listener) {
        enqueueDownload(task, listener, false);
    }

    public synchronized void download(DownloadTask task) {
        startDownload(task, null);
    }

    /**
     * A null task only notifies the listener. An empty url fails through a throwaway task. A known
     * url merges listeners: force restarts it unless it is downloading, a finished task replays,
     * a failed task restarts, and a pending one just waits. A new url is registered, then started
     * unless it is already completed.
     */
    public synchronized void enqueueDownload(DownloadTask task, DownloadListener listener, boolean force) {
        if (task == null) {
            if (listener != null) {
                listener.onError("下载任务不存在!");
            }
        } else if (TextUtils.isEmpty(task.url)) {
            // The throwaway task is not put in tasks, so every call with an empty url fails again
            // instead of being remembered.
            DownloadTask emptyTask = new DownloadTask(task.url, task.getSavePath());
            emptyTask.addListeners(task.getListeners());
            if (listener != null) {
                emptyTask.addDownloadListener(listener);
            }
            emptyTask.setState(DownloadTask.STATE_FAIL);
            emptyTask.setErrorMessage("下载链接不能为空!");
            emptyTask.notifyFinish();
        } else if (tasks.containsKey(task.url)) {
            DownloadTask downloadTask = tasks.get(task.url);
            downloadTask.addListeners(task.listeners);
            if (listener != null) {
                downloadTask.addDownloadListener(listener);
            }
            if (force) {
                restartDownload(downloadTask);
            } else {
                if (downloadTask.isFinished()) {
                    downloadTask.notifyFinish();
                } else if (downloadTask.isFailed()) {
                    restartDownload(downloadTask);
                }
            }
        } else {
            // Registered before starting, so another call for the same url takes the known-url
            // branch.
            tasks.put(task.url, task);
            if (listener != null) {
                task.addDownloadListener(listener);
            }
            // A task handed in already finished or failed is registered as it is, and its
            // listeners are notified without any request.
            if (task.isCompleted()) {
                task.notifyFinish();
            } else {
                executeDownload(task);
            }
        }
    }

    public void restartDownload(DownloadTask downloadTask) {
        // A download in flight goes on; resetting its state would let a second request write the
        // same temp file.
        if (downloadTask.isDownloading()) {
            return;
        }
        // Resetting to INIT lets executeDownload pass its own downloading check.
        downloadTask.setState(DownloadTask.STATE_INIT);
        executeDownload(downloadTask);
    }

    private void executeDownload(final DownloadTask task) {
        if (task.isDownloading()) {
            return;
        }
        DebugLogger.log("download url:" + task.url);
        // Set synchronously before the call is queued, so later enqueueDownload calls see the task
        // as downloading at once.
        task.setState(DownloadTask.STATE_DOWNLOADING);
        Request request = new Request.Builder().url(task.url).build();
        // The callback runs on an OkHttp worker thread; it writes task fields there and reaches
        // listeners only through notifyFinish's main-thread post.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载网络异常
                AppLogger.log("okHttpClient download onFailure :" + e.getMessage());
                e.printStackTrace();
                task.setState(DownloadTask.STATE_FAIL);
                task.setErrorMessage(e.getMessage());
                task.notifyFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                File file = null;
                FileOutputStream fos = null;
                try {
                    int httpCode = response.code();
                    AppLogger.info("下载任务 http code: " + httpCode);
                    // Any code other than 200 fails, including other 2xx codes such as 206.
                    if (response.code() != 200) {
                        response.close();
                        task.setState(DownloadTask.STATE_FAIL);
                        task.setErrorMessage("下载失败 http code: " + httpCode);
                        task.notifyFinish();
                        return;
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // Final url after any redirects OkHttp followed; it names both the temp file
                    // and the saved file.
                    String realDownloadUrl = response.request().url().toString();
                    AppLogger.log("realDownloadUrl: " + realDownloadUrl);
                    file = prepareTempFile(task.getSavePath(), realDownloadUrl);
                    if (file == null) {
                        task.setState(DownloadTask.STATE_FAIL);
                        task.setErrorMessage("下载失败: 创建临时文件错误!");
                        task.setFile(file);
                        task.notifyFinish();
                    } else {
                        AppLogger.info("file download temp save path: " + file.getAbsolutePath());
                        task.setTotalLength(total);
                        task.setState(DownloadTask.STATE_DOWNLOADING);
                        // Called on the worker thread, this first call only schedules a tick on
                        // the main handler. Later ticks run there and reach listeners each second
                        // until the state leaves DOWNLOADING.
                        task.notifyProgress();
                        fos = new FileOutputStream(file);
                        long downloadLength = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            downloadLength += len;
                            // Only the counter changes per 2048-byte chunk; listeners see it
                            // through the one-second ticks.
                            task.setDownloadedLength(downloadLength);
                        }
                        fos.flush();
                        // If the rename fails, the file keeps its hashed temp name and is still
                        // reported.
                        file = renameDownloadedFile(file, task.getSavePath(), realDownloadUrl);
                        AppLogger.info("file download complete save path: " + file.getAbsolutePath() + " length:" + FileIo.formatSize(file.length()));
                        // An empty body counts as failure, and notifyFinish then deletes the file.
                        if (file.length() <= 0) {
                            task.setState(DownloadTask.STATE_FAIL);
                            task.setErrorMessage("下载失败: 文件不存在!");
                            task.setFile(file);
                            task.notifyFinish();
                        }else{
                            //下载成功回调
                            task.setState(DownloadTask.STATE_FINISH);
                            task.setFile(file);
                            // Only the failure path hands errorMessage to listeners; this text is
                            // just stored.
                            task.setErrorMessage("下载完成!");
                            task.notifyFinish();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("okHttpClient download onResponse exception :" + e.getMessage());
                    e.printStackTrace();
                    task.setState(DownloadTask.STATE_FAIL);
                    task.setErrorMessage("下载失败: " + e.getMessage());
                    // file may be the temp file, the renamed file or null; notifyFinish deletes it
                    // when it exists, so no partial download is left behind.
                    task.setFile(file);
                    task.notifyFinish();
                } finally {
                    // Closes the streams on every path that opened them; the non-200 path closed
                    // the response itself.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        });

    }

    /**
     * A plain file at the path is deleted and replaced by a directory. Returns false if that
     * delete or mkdirs fails, or if a missing directory cannot be created.
     */
    private static boolean ensureDirectory(String saveDir) {
        boolean result = true;
        File file = new File(saveDir);
        if (file.exists()) {
            if (!file.isDirectory()) {
                if (!file.delete() || !file.mkdirs()) {
                    result = false;
                }
            }
        } else {
            result = file.mkdirs();
        }
        return result;
    }

    private File prepareTempFile(String saveDir, String realDownloadUrl) {
        // The temp name is a hash of the final url, so a retry of the same url reuses that file
        // name and clears the old file first.
        String fileName = HashUtil.hash(realDownloadUrl);
        if (ensureDirectory(saveDir)) {
            return createTempFile(saveDir, fileName);
        }
        return null;
    }

    @NonNull
    private static File createTempFile(String saveDir, String fileName) {
        File file = null;
        // An existing file with this name is deleted first so each attempt writes from empty.
        // Returns null when the delete or createNewFile fails.
        File tmpFile = new File(saveDir, fileName);
        if (tmpFile.exists()) {
            if (!tmpFile.delete()) {
                return null;
            }
        }
        try {
            if (tmpFile.createNewFile()) {
                file = tmpFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static File renameDownloadedFile(File file, String saveDir, String realDownloadUrl) {
        String downloadFileName;
        try {
            // Takes the url's last path segment and strips characters that are illegal in file
            // names. For .../game.apk?v=2 that gives game.apkv=2, which contains .apk without
            // ending in it and so becomes game.apkv=2.apk.
            downloadFileName = realDownloadUrl.substring(realDownloadUrl.lastIndexOf("/") + 1);
            downloadFileName = downloadFileName.replaceAll("[\\\\/:*?\"<>|]", "");
            if (downloadFileName.contains(".apk") && !downloadFileName.endsWith(".apk")) {
                downloadFileName = downloadFileName + ".apk";
            }
        } catch (Exception e) {
            return file;
        }
        File newFile = new File(saveDir, downloadFileName);
        // An older file with the target name is removed before renameTo.
        if (newFile.exists()) {
            newFile.delete();
        }
        if (file.renameTo(newFile)) {
            file = newFile;
        }
        return file;
    }

    public interface DownloadListener {
        void onComplete(DownloadTask task, File file);

        void onError(String message);

        void onProgress(int progress, String speed);
    }

    /**
     * Holds one url's state, byte counters, listeners and result file; equality and hash use only
     * the url.
     */
    public static class DownloadTask {
        public static final int STATE_INIT = 0;
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_FINISH = 2;
        public static final int STATE_FAIL = 3;
        /**
         * Package-private fields, read and written directly by DownloadManager.
         */
        String url;
        String savePath;
        int state;
        File file;
        /**
         * Body length from OkHttp, -1 when the server gives none; notifyProgress then reports 0
         * percent.
         */
        long totalLength;
        long downloadedLength;
        /**
         * downloadedLength at the previous progress tick, used to derive bytes per second.
         */
        long lastDownloaded;
        private Object tag;
        /**
         * A HashSet, so the same listener object added twice is notified once.
         */
        private Set<DownloadListener> listeners = new HashSet<>();
        /**
         * Main-looper handler: notifyFinish callbacks and progress ticks both run on the main
         * thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private String errorMessage;

        public DownloadTask(String url) {
            this.state = STATE_INIT;
            this.url = url;
        }

        public DownloadTask(String url, String savePath) {
            this.state = STATE_INIT;
            this.url = url;
            this.savePath = savePath;
        }

        public boolean isDownloading() {
            return state == STATE_DOWNLOADING;
        }

        public boolean isFinished() {
            return state == STATE_FINISH;
        }

        public boolean isFailed() {
            return state == STATE_FAIL;
        }

        public boolean isCompleted() {
            return state == STATE_FINISH || state == STATE_FAIL;
        }

        public void setTotalLength(long totalLength) {
            this.totalLength = totalLength;
        }

        public void setDownloadedLength(long downloadedLength) {
            this.downloadedLength = downloadedLength;
        }

        public String getSavePath() {
            return TextUtils.isEmpty(savePath) ? AppInfo.getDownloadDir().getAbsolutePath() : savePath;
        }

        public <T> T getTag() {
            try {
                // The cast is unchecked because of erasure, so a wrong type throws
                // ClassCastException at the caller's assignment, not inside this catch.
                return (T) this.tag;
            } catch (Exception ex) {
                return null;
            }
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public void notifyFinish() {
            AppLogger.log("notifyDownloadFinish state:" + state);
            // state, file and errorMessage are read when the runnable runs, not when it is posted.
            // If the state is then INIT or DOWNLOADING, no listener is called but the set is still
            // cleared.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_FAIL) {
                        try {
                            if (file != null && file.exists() && file.isFile()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (DownloadListener listener : listeners) {
                            if (listener == null) {
                                continue;
                            }
                            // An empty or null message becomes a default text before each listener
                            // is called.
                            if (errorMessage == null || errorMessage.length() <= 0) {
                                errorMessage = "下载失败!";
                            }
                            listener.onError(errorMessage);
                        }
                    } else if (state == STATE_FINISH) {
                        for (DownloadListener listener : listeners) {
                            if (listener == null) {
                                continue;
                            }
                            // Listeners get a final 100% progress before onComplete.
                            listener.onProgress(100, "0kb/s");
                            listener.onComplete(DownloadTask.this, DownloadTask.this.file);
                        }
                    }
                    // Each registered listener hears one outcome; to hear a later retry it must be
                    // added again, as enqueueDownload and attachListener do.
                    listeners.clear();
                }
            });
        }

        public void notifyProgress() {
            if (isDownloading()) {
                // Percent from the float ratio: 512000 of 2048000 bytes gives 0.25 * 100 = 25. A
                // total of 0 or -1 gives 0.
                int downloadProgress = totalLength <= 0 ? 0 : (int) (downloadedLength * 1.0f / totalLength * 100);
                // Ticks are about a second apart, so the bytes since the last tick are shown as a
                // per-second speed.
                long currentDownloadLength = downloadedLength - lastDownloaded;
                final String downloadSpeed = FileIo.formatSize(currentDownloadLength) + "/s";
                AppLogger.info("下载速度: " + downloadSpeed);
                lastDownloaded = downloadedLength;
                // Listeners are called only on the main thread; a call from another thread just
                // schedules the next tick.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    for (DownloadListener listener : listeners) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onProgress(downloadProgress, downloadSpeed);
                    }
                }
                // Reschedules itself and stops at the first tick that finds the state no longer
                // DOWNLOADING.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyProgress();
                    }
                }, 1000);
            }
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public Set<DownloadListener> getListeners() {
            // Returns the live set, so changes made by the caller affect who is notified.
            return listeners;
        }

        public void addListeners(Set<DownloadListener> listeners) {
            if (listeners != null) {
                this.listeners.addAll(listeners);
            }
        }

        public void addDownloadListener(DownloadListener listener) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadTask that = (DownloadTask) o;

            // Two tasks with the same url are equal whatever their save path or state.
            return url != null ? url.equals(that.url) : that.url == null;
        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }
    }
}
