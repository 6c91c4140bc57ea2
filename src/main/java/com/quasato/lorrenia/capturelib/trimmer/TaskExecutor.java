/*
 * Runs Runnable tasks on a shared scheduled thread pool and makes tasks that share a tag run one
 * after another. enqueue starts a task at once unless a scheduled task with the same tag is still
 * in the static pending list; named or tagged tasks are recorded in that list under the class
 * lock. When a NamedTask finishes, it removes itself and enqueues the oldest waiting task with its
 * tag. That task's delay is cut to whatever remains of its original deadline.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskExecutor {
    /**
     * The pool gets twice the processor count in threads, so 4 cores give 8 threads; it is a
     * ScheduledExecutorService, so the delayed branch of schedule works with it.
     */
    public static final Executor threadPool = Executors
            .newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private static final List<NamedTask> pendingTasks = new ArrayList<>();
    private static final ThreadLocal<String> currentTag = new ThreadLocal<String>();
    private static Executor executor = threadPool;

    private TaskExecutor() {
    }

    /**
     * A positive delay needs a scheduling executor and throws otherwise; zero or negative runs
     * now, returning a Future only when the executor can submit.
     */
    private static Future<?> schedule(Runnable task, long delay) {
        Future<?> future = null;
        if (delay > 0) {
            if (executor instanceof ScheduledExecutorService) {
                future = ((ScheduledExecutorService) executor)
                        .schedule(task, delay, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException(
                        "The executor set does not support scheduling");
            }
        } else {
            if (executor instanceof ExecutorService) {
                future = ((ExecutorService) executor).submit(task);
            } else {
                // A plain Executor gives no handle, so the returned future stays null.
                executor.execute(task);
            }
        }
        return future;
    }

    /** Runs the task now unless another task with the same tag is active; named or tagged tasks are tracked until done. */
    public static synchronized void enqueue(NamedTask task) {
        Future<?> future = null;
        // Untagged tasks always run now; a tagged task waits in the list while another scheduled
        // task holds its tag.
        if (task.tag == null || !hasActiveTag(task.tag)) {
            task.scheduled = true;
            future = schedule(task, task.delayMillis);
        }
        if (task.name != null || task.tag != null) {
            // A task a pool thread has already started is not recorded.
            if (!task.started.get()) {
                task.future = future;
                pendingTasks.add(task);
            }
        }
    }
    private static boolean hasActiveTag(String tag) {
        for (NamedTask pendingTask : pendingTasks) {
            // Only scheduled entries block a tag; waiting entries with the same tag do not.
            if (pendingTask.scheduled && tag.equals(pendingTask.tag)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Scans in insertion order and removes the first match, so waiting tasks with one tag are
     * released first-in, first-out.
     */
    private static NamedTask pollByTag(String tag) {
        int size = pendingTasks.size();
        for (int i = 0; i < size; i++) {
            if (tag.equals(pendingTasks.get(i).tag)) {
                return pendingTasks.remove(i);
            }
        }
        return null;
    }

    /** Task with an optional name and tag; tasks sharing a tag run one after another. */
    public static abstract class NamedTask implements Runnable {
        private AtomicBoolean started = new AtomicBoolean();
        private String name, tag;
        private long delayMillis, deadline;
        private boolean scheduled;
        private Future<?> future;
        public NamedTask(String name, long delayMillis, String tag) {
            // An empty name or tag counts as absent, so such a task without a tag or name is never
            // tracked.
            if (!"".equals(name))
                this.name = name;
            if (delayMillis > 0) {
                this.delayMillis = delayMillis;
                // The deadline is fixed here: a 500 ms task built at time 1000 has deadline 1500.
                this.deadline = System.currentTimeMillis() + delayMillis;
            }
            if (!"".equals(tag)) {
                this.tag = tag;
            }
        }
        @Override public void run() {
            // getAndSet lets doWork run at most once per instance, even if the task is handed to
            // the pool twice.
            if (started.getAndSet(true))
                return;
            try {
                currentTag.set(tag);
                doWork();
            } finally {
                // finish sits in finally so the next task with this tag is released even when
                // doWork throws.
                finish();
            }
        }
        private void finish() {
            if (this.name == null && this.tag == null) {
                return;
            }
            currentTag.set(null);
            synchronized (TaskExecutor.class) {
                pendingTasks.remove(this);
                if (this.tag != null) {
                    NamedTask next = pollByTag(this.tag);
                    if (next != null) {
                        if (next.delayMillis != 0) {
                            // With deadline 1500, finishing at 1200 leaves 300 ms, and finishing
                            // at 1600 clamps to 0, so the task runs at once.
                            next.delayMillis = Math.max(0, next.deadline - System.currentTimeMillis());
                        }
                        // The class lock is reentrant, so calling synchronized enqueue here is
                        // allowed; this task is already out of the list, so it no longer blocks
                        // its own tag.
                        enqueue(next);
                    }
                }
            }
        }
        public abstract void doWork();
    }
}
