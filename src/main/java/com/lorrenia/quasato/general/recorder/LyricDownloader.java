/*
 * Downloads a song's lyric file through AlbumApi into the cache folder "lyric" as "<songId>.lrc",
 * parses it with LyricInfo.fromFile and hands the result to a listener on the main thread.
 * download cancels any earlier task, records the song id, then either reads a cached file or
 * downloads and saves one first. Every failure path ends in deliverFailure.
 */
package com.lorrenia.quasato.general.recorder;

import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.general.network.AlbumApi;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Fetches a song's lyric file once into the cache and reads it. One download at a time: a new
 * one (or cancel) drops the result of the one before.
 */
public class LyricDownloader {

    /** Told the lyric, or null when there is none. */
    public interface LyricListener {
        void onLyricLoaded(LyricInfo lyric);
    }

    /**
     * A listener that may take success and failure apart; by default success goes to
     * onLyricLoaded.
     */
    public interface LyricCallback extends LyricListener {
        /**
         * Empty by default, so a LyricCallback that overrides none of these three methods hears
         * nothing.
         */
        @Override
        default void onLyricLoaded(LyricInfo lyric) {
        }

        default void onSuccess(LyricInfo lyric) {
            onLyricLoaded(lyric);
        }

        /**
         * By default a failure reaches onLyricLoaded as null, just as it does for a plain
         * LyricListener.
         */
        default void onFailure(int code, String message) {
            onLyricLoaded(null);
        }
    }

    /**
     * The running subscription. It is null when nothing is running.
     */
    private Disposable task;
    /**
     * Set before the input checks, so it names the last song asked for even when that request
     * failed at once.
     */
    private String songId;

    private static File lyricFile(String songId) {
        return new File(new File(App.INSTANCE.getCacheDir(), "lyric"), songId + ".lrc");
    }

    public boolean isDownloaded(String songId) {
        return !TextUtils.isEmpty(songId) && lyricFile(songId).isFile();
    }

    /** Whether the last download asked for is of this song. */
    public boolean isSameSong(String songId) {
        return songId != null && songId.equals(this.songId);
    }

    public void download(String url, String songId, LyricListener listener) {
        cancel();
        this.songId = songId;
        // An empty url fails only when no cached file exists. For example, url "" with
        // "lyric/42.lrc" present still reads the cache. This early failure is delivered on the
        // calling thread.
        if (TextUtils.isEmpty(songId) || (TextUtils.isEmpty(url) && !isDownloaded(songId))) {
            deliverFailure(listener, -1, "no lyric");
            return;
        }
        File file = lyricFile(songId);
        // A cached file is used as it is and is never fetched again.
        Observable<File> source = file.isFile() ? Observable.just(file)
                : AlbumApi.getApi().download(url).map(body -> save(body, file));
        task = source.map(saved -> {
                    LyricInfo info = LyricInfo.fromFile(saved.getPath());
                    // fromFile gives null for an unreadable file or one with no timed line.
                    // Throwing here sends the request to the error branch instead of the success
                    // branch.
                    if (info == null) {
                        throw new IOException("unreadable lyric " + saved);
                    }
                    info.songId = songId;
                    return info;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // LyricCallback is checked first because it is also a LyricListener.
                    if (listener instanceof LyricCallback) {
                        ((LyricCallback) listener).onSuccess(info);
                    } else if (listener != null) {
                        listener.onLyricLoaded(info);
                    }
                }, error -> deliverFailure(listener, -1, error.getMessage()));
    }

    private static void deliverFailure(LyricListener listener, int code, String message) {
        if (listener instanceof LyricCallback) {
            ((LyricCallback) listener).onFailure(code, message);
        } else if (listener != null) {
            listener.onLyricLoaded(null);
        }
    }

    private static File save(ResponseBody body, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        // Writing to ".tmp" and then renaming means the final path, which isFile checks, only
        // appears once the whole body is written.
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("can't save " + file);
        }
        return file;
    }

    /**
     * Only stops delivery to the listener. A file already saved stays in the cache.
     */
    public void cancel() {
        if (task != null) {
            task.dispose();
            task = null;
        }
    }
}
