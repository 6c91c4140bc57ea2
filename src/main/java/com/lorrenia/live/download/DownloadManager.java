/*
 * Starts each batch's downloads with one shared listener and reports through the batch's callback.
 * Each completed or failed file is reported while the batch is still open. Then one onAllCompleted
 * comes when the last file has ended or when the batch is cancelled. The batch's DownloadTask
 * holds the count of files left and the over flag that both paths check.
 */
package com.lorrenia.live.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.List;

/**
 * Runs batches of downloads (built on FileDownloader) and tells each batch's callback when each file is done
 * or failed and when the batch is over.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private DownloadManager() {
    }

    /** Starts the downloads of tasks at once; an empty batch is over at once. */
    public DownloadTask download(List<BaseDownloadTask> tasks, final DownloadCallback callback) {
        final DownloadTask batch = new DownloadTask(tasks, callback);
        // With no files, no listener would ever call back, so the batch is ended here. A null
        // callback is allowed throughout.
        if (batch.tasks.isEmpty()) {
            if (batch.markOver() && callback != null) {
                callback.onAllCompleted();
            }
            return batch;
        }
        FileDownloadListener listener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Once the batch is over, because it was cancelled or every file ended, later
                // reports of a file are not passed on.
                if (batch.isOver()) {
                    return;
                }
                if (callback != null) {
                    callback.onTaskCompleted(task);
                }
                end();
            }

            // Paused and warn endings are not passed on as a file done or failed, but they still
            // count toward the end of the batch.
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                end();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (batch.isOver()) {
                    return;
                }
                if (callback != null) {
                    callback.onTaskError(task, e);
                }
                end();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                end();
            }

            // finishOne is true only for the ending that takes the count to zero and is the first
            // to mark the batch over. So onAllCompleted comes at most once.
            private void end() {
                if (batch.finishOne() && callback != null) {
                    callback.onAllCompleted();
                }
            }
        };
        for (BaseDownloadTask task : batch.tasks) {
            task.setListener(listener);
            task.start();
        }
        return batch;
    }

    public DownloadTask startDownload(List<BaseDownloadTask> tasks, DownloadCallback callback) {
        return download(tasks, callback);
    }

    /** Stops the files of the batch that still run; its callback hears that the batch is over. */
    public void cancel(DownloadTask batch) {
        if (batch == null) {
            return;
        }
        for (BaseDownloadTask task : batch.tasks) {
            task.pause();
        }
        // If the batch has already ended, the callback is not told again.
        if (batch.markOver() && batch.callback != null) {
            batch.callback.onAllCompleted();
        }
    }
}
