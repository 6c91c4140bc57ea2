package com.lorrenia.quasato.general.recorder;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.quasato.general.recorder.effect.ResourceDownloader;
import com.lorrenia.quasato.utils.FilePathUtils;
import com.quasato.app.model.GetUserSongResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Brings the files of a song to sing to (accompaniment, guide vocal, lyric) into the song cache,
 * at the paths that the song's file set gives. The file set names each file by its address; a
 * file already in the cache is not fetched again. The listener hears the start, the progress in
 * files (done of all), and success, or an error code: {@link #ERROR_NO_ACCOMPANIMENT} when the set
 * names no accompaniment, {@link #ERROR_DOWNLOAD} when a file could not be fetched or saved. One
 * download at a time; cancel stops it. The listener is called on the main thread.
 */
public class RecordResourceDownloader {

    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long curForDownload, long totalForDownload);

        void onDownloadCancel();

        void onDownloadPause();

        void onDownloadSuccess();

        void onDownloadError(String msg);
    }

    public static final String ERROR_DOWNLOAD = "101001001";
    public static final String ERROR_NO_ACCOMPANIMENT = "101001008";

    private final Context context;
    private final DownloadListener listener;
    private Disposable disposable;

    public RecordResourceDownloader(Context context, DownloadListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void download(GetUserSongResponse response) {
        stop();
        if (response == null || TextUtils.isEmpty(response.getInstrumental_FileName())) {
            listener.onDownloadError(ERROR_NO_ACCOMPANIMENT);
            return;
        }
        List<String[]> files = new ArrayList<>();
        addFile(files, response.getInstrumental_FileName(), response.getInstrumentalPath(context));
        addFile(files, response.getGuide_vocal_FileName(), response.getVocalPath(context));
        String lyricName = response.getLyrics_FileName();
        if (!TextUtils.isEmpty(lyricName)) {
            addFile(files, lyricName, FilePathUtils.getSongCacheDir(context) + File.separator + lyricName);
        }
        final long total = files.size();
        listener.onDownloadStart();
        final long[] done = {0};
        disposable = Observable.fromIterable(files)
                .concatMap(file -> {
                    File target = new File(file[1]);
                    if (target.isFile() && target.length() > 0) {
                        return Observable.just(target);
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    return ResourceDownloader.download2(file[0], file[1]);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> listener.onDownloadProgress(++done[0], total),
                        error -> listener.onDownloadError(ERROR_DOWNLOAD),
                        listener::onDownloadSuccess);
    }

    public void cancel() {
        if (stop()) {
            listener.onDownloadCancel();
        }
    }

    /** True when a running download was stopped. */
    private boolean stop() {
        boolean running = disposable != null && !disposable.isDisposed();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        return running;
    }

    private static void addFile(List<String[]> files, String address, String path) {
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(path)) {
            files.add(new String[]{address, path});
        }
    }
}
