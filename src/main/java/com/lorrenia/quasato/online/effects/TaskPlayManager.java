/*
 * Plays room task SVGA effects on a UserTaskView in order, downloading missing animation files
 * first. play() hides the reward box and routes each task. A task with isPlay 0 goes straight to
 * enqueueTask. A playable task with a cached file is enqueued at once; otherwise it is downloaded
 * on a single-thread worker and enqueued when the download finishes. enqueueTask adds the task
 * and/or a blank reward entry to taskQueue, and the busy flag keeps at most one start message
 * outstanding. The main-thread handler plays one entry per message. onFinished, the view's SVGA
 * callback, schedules the next entry after 300 ms, and shows the reward box once the queue is
 * empty and a reward is pending.
 */
package com.lorrenia.quasato.online.effects;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.opensource.svgaplayer.SVGACallback;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.live.download.DownloadCallback;
import com.lorrenia.live.download.DownloadManager;
import com.lorrenia.live.download.DownloadTask;
import com.lorrenia.live.module.gift.manager.GiftResourceManager;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.online.view.UserTaskView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 房间任务特效动画管理
 */
public class TaskPlayManager implements SVGACallback {

    private final int messageCode = 1;

    private Handler handler = null;

    private UserTaskView taskView;

    private ExecutorService worker;

    /**
     * Chosen at construction. When true, tasks with rewardObject 2 also queue a reward entry;
     * rewardObject 1 does so either way.
     */
    private boolean rewardEnabled = false;

    /**
     * Holds the handle of the most recent download; each preload or downloadAndPlay overwrites it.
     */
    private DownloadTask downloadTask;

    /**
     * Set once an animation start is scheduled, and cleared in onFinished() or when a message finds nothing to
     * play. While it is set, enqueueTask does not send a message; the next item is started from onFinished() instead.
     */
    private volatile boolean busy = false;

    public TaskPlayManager(boolean enable) {
        rewardEnabled = enable;
        initHandler();
    }

    /**
     * The view must be set before play(), which dereferences taskView.viewBox without a null
     * check.
     */
    public void setTaskView(UserTaskView taskView) {
        this.taskView = taskView;
        this.taskView.setSvgaCallback(this);
    }

    private volatile boolean playing = false;

    private void initHandler() {
        // Main looper, so playSvga always runs on the UI thread, even when enqueueTask is reached
        // from a download callback.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Clearing busy when nothing can be played lets the next enqueueTask send a fresh
                // start message.
                if (msg.what == messageCode && taskView != null && taskQueue != null && taskQueue.size() > 0) {
                    RoomTaskBean taskBean = taskQueue.poll();
                    // An isPlay 0 entry plays the bundled box animation and reports that name. Any
                    // other entry plays the downloaded file from the resource directory and
                    // reports its remote showSvga address.
                    if (taskBean.isPlay == 0) {
                        taskView.playSvga("box_task.svga", 1);
                        reportTask("box_task.svga");
                    } else {
                        taskView.playSvga(GiftResourceManager.getInstance().getResourceDir() + taskBean.getMovieLocalFileName(), 0);
                        reportTask(taskBean.showSvga);
                    }
                    busy = true;
                } else {
                    busy = false;
                }
            }
        };
    }

    public void preload(RoomTaskBean task) {
        if (task == null) {
            return;
        }
        // Takes the text after the last slash, e.g. ".../fx/star.svga" gives "star.svga". With no
        // slash, lastIndexOf returns -1 and the whole string is used.
        final String filename = task.showSvga.substring(task.showSvga.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(filename) || isCached(filename)) {
            return;
        }

        // Created lazily and shared with play(), so download starts are submitted one at a time in
        // call order.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List taskList = new ArrayList<>();
                taskList.add(FileDownloader.getImpl().create(task.showSvga)
                        .setTag(task)
                        .setPath(GiftResourceManager.getInstance().getResourceDir() + filename)
                        .setForceReDownload(true));
                // These callbacks only call super, so preload fills the cache without queueing
                // anything; a later play() then finds the file through isCached.
                downloadTask = DownloadManager.getInstance().startDownload(taskList, new DownloadCallback() {
                    @Override
                    public void onTaskCompleted(BaseDownloadTask task) {
                        super.onTaskCompleted(task);
                    }

                    @Override
                    public void onAllCompleted() {
                        super.onAllCompleted();
                    }
                });
            }
        });
    }

    /** Whether the animation file is downloaded already. */
    private static boolean isCached(String filename) {
        // The only test is whether a file of that name exists in the resource directory.
        return new File(GiftResourceManager.getInstance().getResourceDir() + filename).exists();
    }

    public void play(RoomTaskBean task) {
        if (task == null) {
            return;
        }

        if (taskQueue == null) {
            taskQueue = new ConcurrentLinkedQueue<>();
        }

        // Each play() hides the reward box and clears the pending flag; onFinished() shows the box again
        // only if a later enqueue sets the flag.
        rewardPending = false;
        taskView.viewBox.setVisibility(View.INVISIBLE);
        // Example: isPlay 0 with any showSvga is enqueued only for its reward entry. isPlay 1 with
        // an empty showSvga, or any other isPlay value, returns without queueing.
        if (TextUtils.isEmpty(task.showSvga) || task.isPlay != 1) {
            if (task.isPlay == 0) {
                enqueueTask(task);
            }
            return;
        }

        final String filename = task.showSvga.substring(task.showSvga.lastIndexOf("/") + 1);
        // Cached files skip the worker and enqueue on the calling thread.
        if (isCached(filename)) {
            enqueueTask(task);
        } else {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
            }
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    downloadAndPlay(task);
                }
            });
        }
    }

    private void downloadAndPlay(RoomTaskBean task) {
        if (!TextUtils.isEmpty(task.showSvga)) {
            final String filename = task.showSvga.substring(task.showSvga.lastIndexOf("/") + 1);
            List taskList = new ArrayList<>();
            taskList.add(FileDownloader.getImpl().create(task.showSvga)
                    .setTag(task)
                    .setPath(GiftResourceManager.getInstance().getResourceDir() + filename)
                    .setForceReDownload(true));
            // Completion and error callbacks both end in enqueueTask, so a task waiting on a
            // download still reaches the queue.
            downloadTask = DownloadManager.getInstance().startDownload(taskList, new DownloadCallback() {
                @Override
                public void onTaskCompleted(BaseDownloadTask task) {
                    super.onTaskCompleted(task);
                    // The callbacks cast the tag back to RoomTaskBean, relying on the bean that was
                    // passed to setTag(task) in the builder.
                    RoomTaskBean taskBean = (RoomTaskBean) task.getTag();
                    enqueueTask(taskBean);
                }

                @Override
                public void onAllCompleted() {
                    super.onAllCompleted();
                }

                @Override
                public void onTaskError(BaseDownloadTask task, Throwable e) {
                    super.onTaskError(task, e);
                    RoomTaskBean taskBean = (RoomTaskBean) task.getTag();
                    // Setting isPlay to 0 stops enqueueTask from queueing the missing animation,
                    // so only the task's reward entry, if any, is queued.
                    taskBean.isPlay = 0;
                    enqueueTask(taskBean);
                }
            });
        } else {
            enqueueTask(task);
        }
    }

    /**
     * Created by the first play() call; until then enqueueTask and the handler do nothing.
     */
    private ConcurrentLinkedQueue<RoomTaskBean> taskQueue = null;

    /**
     * Set when a reward entry is queued and cleared by each play(); read in onFinished to decide
     * whether to show the box.
     */
    private boolean rewardPending = false;

    private void enqueueTask(RoomTaskBean task) {
        if (taskQueue != null && handler != null && task != null) {
            if (task.isPlay == 1 && !TextUtils.isEmpty(task.showSvga)) {
                taskQueue.add(task);
            }
            // The blank bean is queued after the task's own entry, so the reward animation plays
            // after the task animation.
            if (task.rewardObject == 1 || (task.rewardObject == 2 && rewardEnabled)) {
                rewardPending = true;
                taskQueue.add(new RoomTaskBean());
            }
            // Starts the queue at once when idle; while busy, onFinished() picks the new entries up after
            // the current animation.
            if (!busy) {
                busy = true;
                Message message = handler.obtainMessage();
                message.what = messageCode;
                message.sendToTarget();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinished() {
        // busy is dropped first and set again only if more entries wait, so an empty queue leaves
        // the manager idle for the next enqueueTask.
        busy = false;
        if (taskQueue != null && taskQueue.size() > 0) {
            busy = true;
            Message message = handler.obtainMessage();
            message.what = messageCode;
            handler.sendMessageDelayed(message, 300);
            if (taskView != null) {
                // The finished animation is stopped on the view before the next one starts 300 ms
                // later.
                taskView.stop();
            }
        }

        // The box is shown only when the queue has drained and the last enqueue queued a reward.
        if (taskQueue != null && taskQueue.size() == 0 && rewardPending) {
            taskView.viewBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int frameIndex, double percentage) {

    }

    /**
     * Logs the task type and the animation name as a map string; exceptions are swallowed so
     * reporting cannot interrupt playback.
     */
    private void reportTask(String name) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("task_type", "party_task");
            map.put("show_svga", name);
            AppLogger.log("TaskPlayManager", map.toString());
        } catch (Exception e) {
        }
    }
}
