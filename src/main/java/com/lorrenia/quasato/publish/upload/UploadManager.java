/*
 * Keeps the publish tasks in a map ordered by insertion and mirrors them as a JSON list in private
 * preferences after each change to the set or to a state. The list is read back once, when the
 * singleton is built. Listeners hear state and progress changes on the main thread, after the lock
 * is released. Progress alone is not written, so after a restart a task shows the progress saved
 * with its last state change.
 */
package com.lorrenia.quasato.publish.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The publish tasks and their states, kept across restarts (so that an unfinished publish can be
 * offered again), and the listeners that hear their changes. The last added task is the current
 * one.
 */
public class UploadManager {
    private static final String PREFS = "publish_tasks";
    private static final String KEY_TASKS = "tasks";
    /**
     * volatile makes the double-checked creation in getInstance see a fully built manager.
     */
    private static volatile UploadManager instance;

    /**
     * Insertion order makes the last entry the current task, and every access after construction
     * is made under the instance lock.
     */
    private final Map<Long, UploadTask> tasks = new LinkedHashMap<>();
    /**
     * Copy-on-write lets a listener add or remove itself while a notification loop runs.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(App.INSTANCE);
                }
            }
        }
        return instance;
    }

    private UploadManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<UploadTask> saved = null;
        try {
            // With no saved list, getString gives null and Gson returns null for it, so a first
            // start begins with no tasks.
            saved = gson.fromJson(preferences.getString(KEY_TASKS, null), new TypeToken<List<UploadTask>>() {}.getType());
        } catch (RuntimeException ignored) {
            // a list that no longer parses is dropped
        }
        if (saved != null) {
            for (UploadTask task : saved) {
                tasks.put(task.id, task);
            }
        }
    }

    public void addListener(UploadListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public synchronized void addTask(UploadTask task) {
        // Removing first moves a re-added id to the end and makes it the current task; put alone
        // would keep its old place.
        tasks.remove(task.id);
        tasks.put(task.id, task);
        save();
    }

    public synchronized UploadTask getTask(long id) {
        return tasks.get(id);
    }

    /** The last added task, or null. */
    public synchronized UploadTask getCurrentTask() {
        UploadTask last = null;
        for (UploadTask task : tasks.values()) last = task;
        return last;
    }

    public synchronized boolean isUploading() {
        for (UploadTask task : tasks.values()) {
            // Any unfinished task counts, not only the current one.
            if (!task.isFinished()) return true;
        }
        return false;
    }

    public void cancelTask(long id) {
        synchronized (this) {
            // An unknown id changes nothing, and nothing is written.
            if (tasks.remove(id) == null) return;
            save();
        }
    }

    public void updateState(long id, UploadState state) {
        synchronized (this) {
            UploadTask task = tasks.get(id);
            if (task == null) return;
            task.state = state;
            // A successful publish also sets progress to 100, whatever the last progress update
            // was.
            if (state == UploadState.STATE_PUBLISH_SUCCESS) task.progress = 100;
            save();
        }
        // Listeners are called outside the lock, so a listener can call back into the manager.
        onMainThread(() -> {
            for (UploadListener listener : listeners) listener.onStateChanged(id, state);
        });
    }

    /** The listeners are pages (their progress views and animations): they hear on the main thread. */
    private static void onMainThread(Runnable notify) {
        // On the main thread the listeners run at once, inside the caller's call; from another
        // thread they run later.
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run();
        else new Handler(Looper.getMainLooper()).post(notify);
    }

    public void updateProgress(long id, int progress) {
        synchronized (this) {
            UploadTask task = tasks.get(id);
            if (task == null) return;
            // Progress stays in memory only; no save follows.
            task.progress = progress;
        }
        onMainThread(() -> {
            for (UploadListener listener : listeners) listener.onProgress(id, progress);
        });
    }

    private void save() {
        // The values are copied into a list before serializing, and apply writes to disk in the
        // background.
        preferences.edit().putString(KEY_TASKS, gson.toJson(new ArrayList<>(tasks.values()))).apply();
    }
}
