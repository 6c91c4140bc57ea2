package com.lorrenia.live.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of downloads that DownloadManager runs: its files and its callback, told once when the batch ends.
 */
public class DownloadTask {

    final List<BaseDownloadTask> tasks;
    final DownloadCallback callback;
    private int pending;
    private boolean over;

    DownloadTask(List<BaseDownloadTask> tasks, DownloadCallback callback) {
        this.tasks = new ArrayList<>(tasks);
        this.callback = callback;
        this.pending = this.tasks.size();
    }

    /** Counts one file as ended; true when it was the last. */
    synchronized boolean finishOne() {
        pending--;
        return pending <= 0 && markOver();
    }

    /** Ends the batch; true the first time only. */
    synchronized boolean markOver() {
        if (over) {
            return false;
        }
        over = true;
        return true;
    }

    public synchronized boolean isOver() {
        return over;
    }
}
