/*
 * Lists the current user's recordings that still have a file, and shows the song cache size plus
 * the size of every checked recording. load gathers the recordings and reads songsSize on an io
 * thread, then replaces the shared list on the main thread, tells the adapter and redraws the
 * total. Each checkbox change updates the recording's selected flag and recomputes the total.
 * clearCache snapshots the checked recordings, then on an io thread empties the song cache,
 * deletes those recording files and reloads.
 */
package com.lorrenia.quasato.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.adapter.ClearRecordingCacheAdapter;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.songcache.SongDataCache;
import com.lorrenia.quasato.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how much room the songs downloaded for singing take (those that an unfinished recording
 * still uses stay, SongDataCache) and the user's recordings kept on this device, each with a box;
 * clearing deletes those songs and the files of the chosen recordings.
 */
public class ClearRecordingCacheActivity extends BaseActivity implements ClearRecordingCacheAdapter.OnRecordingSelectListener {

    AppSettings appSettings;

    private TextView sizeView;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place and always
     * followed by notifyDataSetChanged.
     */
    private final List<Recording> recordings = new ArrayList<>();
    private ClearRecordingCacheAdapter adapter;
    /**
     * Written on the io thread inside load. It is read by showSize only after the main-thread
     * subscriber runs, so the total never uses a value from before the load.
     */
    private long songsSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuasaToApplication.getAppComponent().injectClearRecordingCacheActivity(this);
        setContentView(R.layout.activity_clear_recording_cache);
        sizeView = findViewById(R.id.tv_cache_size);
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.tv_clear_cache).setOnClickListener(v -> clearCache());
        RecyclerView list = findViewById(R.id.rv_recordings);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClearRecordingCacheAdapter(this, recordings, this);
        list.setAdapter(adapter);
        load();
    }

    /** The songs' size and the recordings whose files are still here. */
    private void load() {
        addDisposable(Observable.fromCallable(() -> {
                    List<Recording> kept = new ArrayList<>();
                    for (Recording recording : RecordingManager.getInstance().getRecordings(UserManager.getUserId())) {
                        // Recordings reporting zero or less are left out, so only ones with bytes
                        // on disk can be chosen.
                        if (recording.getFileSize() > 0) {
                            kept.add(recording);
                        }
                    }
                    songsSize = SongDataCache.INSTANCE.getCacheSize();
                    return kept;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kept -> {
                    recordings.clear();
                    recordings.addAll(kept);
                    adapter.notifyDataSetChanged();
                    showSize();
                }, error -> { }));
    }

    @Override
    public void onSelectChanged(int position, boolean isChecked) {
        // The position comes from the adapter and indexes the shared list directly.
        recordings.get(position).selected = isChecked;
        showSize();
    }

    private void showSize() {
        // The song cache always counts, while recordings count only when checked. Example: songs
        // 30 MB, recordings 5 MB (checked) and 8 MB (unchecked) give 35 MB.
        long size = songsSize;
        for (Recording recording : recordings) {
            size += recording.selected ? recording.getFileSize() : 0;
        }
        sizeView.setText(Formatter.formatFileSize(this, size));
    }

    private void clearCache() {
        // The checked set is copied on the main thread, so the io job never iterates the list that
        // load or the adapter may change.
        List<Recording> chosen = new ArrayList<>();
        for (Recording recording : recordings) {
            if (recording.selected) {
                chosen.add(recording);
            }
        }
        addDisposable(Observable.fromCallable(() -> {
                    // The song cache is emptied on every clear, even when no recording is checked.
                    SongDataCache.INSTANCE.clearCache();
                    for (Recording recording : chosen) {
                        new File(recording.getFilePath()).delete();
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> load(), error -> load()));
    }
}
