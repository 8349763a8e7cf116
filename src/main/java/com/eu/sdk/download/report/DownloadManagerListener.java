/*
 * taskId carries the int token from addTask. A full run reports Started, Process repeatedly,
 * Finished, RebuildStart, RebuildFinished and then Completed; Paused or connectionLost end a run
 * early.
 */
package com.eu.sdk.download.report;

/**
 * 下载任务的进度与状态回调, 在下载线程中调用
 */
public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
