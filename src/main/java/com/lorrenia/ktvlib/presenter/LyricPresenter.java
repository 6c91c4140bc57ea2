/*
 * Loads song and lyric data for one media item through a LyricLoader and passes the song or an
 * error message to the callback. start triggers the load, and stop sets released and cancels the
 * loader; the released flag keeps loader results that arrive after stop from reaching the
 * callback.
 */
package com.lorrenia.ktvlib.presenter;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.App;
import com.lorrenia.ktvlib.contract.SongMediaContract;
import com.lorrenia.ktvlib.controller.LyricLoader;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;

public class LyricPresenter implements SongMediaContract.View2 {
    private SongMediaContract.Presenter<LyricInfo> callback;
    private SMMediaBean media;
    private LyricLoader loader;
    /**
     * Once set by stop(), it is not cleared again, so this instance stops reporting results.
     */
    private boolean released = false;

    public LyricPresenter(SongMediaContract.Presenter<LyricInfo> callback, SMMediaBean media) {
        this.callback = callback;
        this.media = media;
    }

    @Override
    public void start() {
        loadLyric();
    }

    @Override
    public void stop() {
        released = true;
        if(null != loader) {
            loader.cancel();
        }
    }

    public void loadLyric() {
        // Exceptions thrown while creating or starting the loader are reported as one fixed error
        // message.
        try {
            requestLyric(media);
        } catch (Exception e) {
            callback.showSongError("get null lyric!");
        }
    }

    private void requestLyric(SMMediaBean media) {
        // Each call replaces the loader reference, so stop() cancels only the most recent loader.
        loader = new LyricLoader(App.INSTANCE, media);
        loader.setCallback(new LyricLoader.Callback() {
            @Override
            public void onSongFailed(Exception e, String type, String message) {
                if (!released) callback.showSongError(message);
            }

            @Override
            public void onSongLoaded(GetUserSongResponse songInfo) {
                if (!released) callback.showMediaSong(media, songInfo);
            }

            @Override
            public void onLyricTip(int lyric_tip) {

            }
        });
        loader.start();
    }
}
