package com.lorrenia.quasato.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.songcache.SongDataCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how much room the songs downloaded for singing take and deletes them on request (those
 * that an unfinished recording still uses stay, SongDataCache).
 */
public class ClearRecordingCacheActivity extends BaseActivity {

    AppSettings appSettings;

    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuasaToApplication.getAppComponent().injectClearRecordingCacheActivity(this);
        setContentView(R.layout.activity_clear_recording_cache);
        sizeView = findViewById(R.id.tv_cache_size);
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.tv_clear_cache).setOnClickListener(v -> clearCache());
        showSize();
    }

    private void showSize() {
        addDisposable(Observable.fromCallable(() -> SongDataCache.INSTANCE.getCacheSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> sizeView.setText(Formatter.formatFileSize(this, size)), error -> { }));
    }

    private void clearCache() {
        addDisposable(Observable.fromCallable(() -> {
                    SongDataCache.INSTANCE.clearCache();
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> showSize(), error -> showSize()));
    }
}
