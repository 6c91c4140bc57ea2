/*
 * Shows how much space the cache directory takes and empties it on request, doing the file work on
 * an io thread and the text update on the main thread. showSize runs once when the page opens and
 * again after every clear attempt, whether it worked or failed, so the number shown tracks
 * whatever is left on disk. dirSize adds up the size and delete removes entries, and both walk the
 * directory tree depth-first. The recording-cache page is opened from its own button and keeps its
 * own totals.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.AppSettings;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how much room the app's cache takes (the files it can fetch again) and empties it on
 * request; the songs kept for recording have their own page (ClearRecordingCacheActivity).
 */
public class ClearCacheActivity extends BaseActivity {

    AppSettings appSettings;

    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuasaToApplication.getAppComponent().injectClearCacheActivity(this);
        setContentView(R.layout.activity_clear_cache);
        sizeView = findViewById(R.id.tv_cache_size);
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.tv_clear_cache).setOnClickListener(v -> clearCache());
        findViewById(R.id.tv_clear_recording_cache).setOnClickListener(
                v -> startActivity(new Intent(this, ClearRecordingCacheActivity.class)));
        // The first size count starts as soon as the views are bound, so the text is filled
        // without a tap.
        showSize();
    }

    private void showSize() {
        addDisposable(Observable.fromCallable(() -> dirSize(getCacheDir()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> sizeView.setText(Formatter.formatFileSize(this, size)), error -> { }));
    }

    private void clearCache() {
        addDisposable(Observable.fromCallable(() -> {
                    // listFiles returns null when the directory can't be listed; then nothing is
                    // deleted and the job still reports done.
                    File[] files = getCacheDir().listFiles();
                    if (files != null) {
                        for (File file : files) {
                            delete(file);
                        }
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> showSize(), error -> showSize()));
    }

    /**
     * Returns 0 for null or missing paths, a file's length for a file, and otherwise the recursive
     * sum of its children, with an unlistable directory counting 0. Example: a directory holding
     * 100- and 250-byte files plus a subdirectory with one 50-byte file gives 400.
     */
    static long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. Each delete
     * result is ignored, so anything left behind is simply counted again by the next showSize.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
