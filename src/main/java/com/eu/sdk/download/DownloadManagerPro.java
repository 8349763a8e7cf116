/*
 * Tasks from addTask are kept by token. Each startDownload runs one task on a new thread, which
 * streams the URL into the temp file and reports every stage through the listener from that
 * thread. pauseDownload sets a flag that the thread checks after each read; this ends the run and
 * leaves the temp file in place. Starting the same token again begins at byte 0, because the temp
 * file is truncated. init must come before startDownload, since the download uses folder and
 * listener.
 */
package com.eu.sdk.download;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.eu.sdk.download.report.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载管理: 每个任务在自己的线程中下载到 <sd卡>/<目录>/<名称>.apk.temp, 下载完后重建为 <名称>.apk
 */
public class DownloadManagerPro {
    /**
     * Only the public methods touch this map; the download thread is handed its Task directly.
     */
    private final SparseArray<Task> tasks = new SparseArray<Task>();
    private String folder;
    private DownloadManagerListener listener;
    /**
     * Pre-incremented in addTask, so tokens run 1, 2, 3… and are never reused after delete.
     */
    private int nextToken = 0;

    private static class Task {
        String name;
        String url;
        /**
         * volatile so that a pause set on the caller's thread is seen by the download thread.
         */
        volatile boolean paused;
    }

    public DownloadManagerPro(Context context) {
    }

    /**
     * @param folder    sd 卡下的保存目录
     * @param maxChunks 每个任务的分块数, 这里每个任务一块下载
     */
    public void init(String folder, int maxChunks, DownloadManagerListener listener) {
        this.folder = folder;
        this.listener = listener;
    }

    /**
     * @param overwrite 已存在的同名文件被覆盖
     * @param priority  任务一个个下载, 不区分优先级
     */
    public int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        Task task = new Task();
        task.name = saveName;
        task.url = url;
        tasks.put(++nextToken, task);
        return nextToken;
    }

    public void startDownload(final int token) throws IOException {
        // An unknown or deleted token fails here instead of starting a thread.
        final Task task = tasks.get(token);
        if (task == null) {
            throw new IOException("no download task " + token);
        }
        // Clears an earlier pause so a paused task can run again.
        task.paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(token, task);
            }
        }).start();
    }

    public void pauseDownload(int token) {
        Task task = tasks.get(token);
        if (task != null) {
            task.paused = true;
        }
    }

    /**
     * Removing the entry does not stop a running thread, which holds its own Task; only the paused
     * flag ends it.
     */
    public void delete(int token, boolean deleteTaskFile) {
        Task task = tasks.get(token);
        if (task == null) {
            return;
        }
        tasks.remove(token);
        if (deleteTaskFile) {
            tempFile(task).delete();
            file(task).delete();
        }
    }

    private File file(Task task) {
        // E.g. folder "eu_download" and name "update" give <sd card>/eu_download/update.apk, and
        // tempFile adds ".temp".
        return new File(new File(Environment.getExternalStorageDirectory(), folder), task.name + ".apk");
    }

    private File tempFile(Task task) {
        return new File(file(task).getPath() + ".temp");
    }

    private void download(int token, Task task) {
        File temp = tempFile(task);
        temp.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            // getContentLength gives -1 when no length is sent, which makes every reported percent
            // 0.
            long total = connection.getContentLength();
            long downloaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                // Reported only after both streams are open, so a failed connection yields
                // connectionLost with no start event.
                listener.OnDownloadStarted(token);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    // The chunk just read is dropped and the completion events are skipped;
                    // finally still closes the connection.
                    if (task.paused) {
                        listener.OnDownloadPaused(token);
                        return;
                    }
                    out.write(buffer, 0, count);
                    downloaded += count;
                    // Computed in floating point so integer division does not truncate; with a
                    // total of 3000, 1000 bytes give 33.33.
                    listener.onDownloadProcess(token, total > 0 ? downloaded * 100.0 / total : 0, downloaded);
                }
            }
            listener.OnDownloadFinished(token);
            listener.OnDownloadRebuildStart(token);
            File file = file(task);
            // The old apk is removed first so the temp file can take its name.
            file.delete();
            temp.renameTo(file);
            listener.OnDownloadRebuildFinished(token);
            listener.OnDownloadCompleted(token);
        } catch (IOException e) {
            // Any IOException ends the run here, including an HTTP error status thrown by
            // getInputStream or a failed file write.
            listener.connectionLost(token);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
