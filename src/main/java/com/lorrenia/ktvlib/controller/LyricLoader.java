/*
 * Runs two steps for one song. start requests the song's info over the KTV API, stamps the media's
 * song id onto the response, and passes it to a RecordResourceDownloader; that downloader's
 * success hands the response to the callback. Failures from either step reach onSongFailed with
 * the type "song", "network" or "download". cancel stops whichever step is running. The callback
 * is read at each event, and onLyricTip is never called here.
 */
package com.lorrenia.ktvlib.controller;

import android.content.Context;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxUtils;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.recorder.RecordResourceDownloader;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.quasato.app.model.GetUserSongResponse;

/**
 * Fetches a room song's info and its files (the lyric among them) into the song cache, for a
 * listener's lyric: the song is handed on once its files are there.
 */
public class LyricLoader {

    public interface Callback {
        void onSongFailed(Exception e, String type, String message);

        void onSongLoaded(GetUserSongResponse songInfo);

        void onLyricTip(int lyricTip);
    }

    private final Context context;
    private final SMMediaBean media;
    private Callback callback;
    private ApiSubscriber<GetUserSongResponse> subscriber;
    private RecordResourceDownloader downloader;

    public LyricLoader(Context context, SMMediaBean media) {
        this.context = context;
        this.media = media;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        subscriber = new ApiSubscriber<GetUserSongResponse>() {
            @Override
            public void onData(GetUserSongResponse response) {
                // The response then carries the requested song's id into the download and
                // onSongLoaded.
                response.setSongId(media.getSongId());
                download(response);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void showError(int errorCode, String errorMsg) {
                // On a server error, the message serves both as the exception's text and as the
                // message argument.
                if (callback != null) callback.onSongFailed(new Exception(errorMsg), "song", errorMsg);
            }

            @Override
            public void onNetworkError() {
                // A network failure carries no message.
                if (callback != null) callback.onSongFailed(new Exception(), "network", "");
            }
        };
        // The song id and media type come from the media; the other arguments are fixed.
        KtvHttpClient.instance.getApi().getSongs(media.getSongId(), 2, media.getMedia_type(), "", 1)
                .compose(RxUtils.applySchedulers()).subscribe(subscriber);
    }

    private void download(GetUserSongResponse response) {
        // Only success and error reach the callback; start, progress, pause and cancel are
        // ignored, so cancelling produces no callback.
        downloader = new RecordResourceDownloader(context, new RecordResourceDownloader.DownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadProgress(long curForDownload, long totalForDownload) {
            }

            @Override
            public void onDownloadCancel() {
            }

            @Override
            public void onDownloadPause() {
            }

            @Override
            public void onDownloadSuccess() {
                if (callback != null) callback.onSongLoaded(response);
            }

            @Override
            public void onDownloadError(String msg) {
                if (callback != null) callback.onSongFailed(new Exception(msg), "download", msg);
            }
        });
        downloader.download(response);
    }

    public void cancel() {
        // Disposing ends the request, so its data no longer starts a download; a download that has
        // already begun is cancelled next.
        if (subscriber != null && subscriber.getDisposable() != null) {
            subscriber.getDisposable().dispose();
        }
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
