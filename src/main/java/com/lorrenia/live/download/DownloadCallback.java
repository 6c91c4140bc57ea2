package com.lorrenia.live.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * What a batch of downloads reports: each file done or failed, then the end of the batch (after every file
 * was done or failed, or the batch was cancelled).
 */
public abstract class DownloadCallback {

    public void onTaskCompleted(BaseDownloadTask task) {
    }

    public void onTaskError(BaseDownloadTask task, Throwable e) {
    }

    public void onAllCompleted() {
    }
}
