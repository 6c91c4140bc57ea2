/*
 * Downloads the zip of each lottie-state pendant as one batch through DownloadManager. Each
 * FileDownloader task saves to PendantFileUtil.getZipPath and carries its model as the tag. When a
 * task completes, the zip is extracted if its resource folder has no json, jpg or png files, and
 * the callback hears about that item. It hears onAllDone when the batch finishes. cancel stops the
 * batch that was started last.
 */
package com.lorrenia.live.module.pendant;

import com.liulishuo.filedownloader.FileDownloader;
import com.lorrenia.live.download.DownloadManager;
import com.lorrenia.live.download.DownloadTask;
import com.lorrenia.live.model.PendantInfoModel;

import java.util.ArrayList;
import java.util.List;

class PendantDownloader {

    private static final String TAG = PendantDownloader.class.getSimpleName();
    private boolean paused = false;
    private volatile boolean cancelled = false;
    private DownloadTask downloadTask;

    public PendantDownloader() {
    }

    public void download(List<PendantInfoModel> list, DownloadCallback callback) {

        List<com.liulishuo.filedownloader.BaseDownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PendantInfoModel model = list.get(i);
            // Models that are not of the lottie state type get no task; the completion handler
            // relies on this filter when it casts the tag.
            if (!model.isLottieStateType()) {
                continue;
            }
            PendantInfoModel tag = model;
            // The path depends only on the model's zip file name, so two models with the same name
            // would write the same file.
            String path = PendantFileUtil.getZipPath(tag);
            // The model goes into the task builder because the completion handler casts task.getTag()
            // back to PendantInfoModel.
            tasks.add(FileDownloader.getImpl().create(model.image_url).setTag(tag).setPath(path).setForceReDownload(true));
        }
        // Only the handle of the most recent batch is kept. A second download call replaces it,
        // and cancel then reaches only the new batch.
        downloadTask = DownloadManager.getInstance().download(tasks, new com.lorrenia.live.download.DownloadCallback() {
            @Override
            public void onTaskCompleted(com.liulishuo.filedownloader.BaseDownloadTask task) {
                super.onTaskCompleted(task);
                PendantInfoModel model = (PendantInfoModel) task.getTag();
                // Extraction is skipped when resources already exist. The unzip result is not
                // checked, and onItemDownloaded fires either way.
                if (model.isLottieStateType() && !PendantFileUtil.isResourceExisting(model)) {
                    PendantFileUtil.unzipResource(model);
                }
                if (callback != null) {
                    callback.onItemDownloaded(model);
                }
            }

            @Override
            public void onAllCompleted() {
                super.onAllCompleted();
                if (callback != null) {
                    callback.onAllDone();
                }

            }
        });

    }

    /**
     * Before any download call downloadTask is null, so only the flag is set.
     */
    public void cancel() {
        cancelled = true;
        if (downloadTask != null) {
            DownloadManager.getInstance().cancel(downloadTask);
        }
    }


    interface DownloadCallback {
        void onItemDownloaded(PendantInfoModel model);

        void onAllDone();
    }
}
