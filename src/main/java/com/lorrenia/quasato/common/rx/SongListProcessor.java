/*
 * Provides an RxJava transformer that fills in cache state and a readable instrumental file size
 * for each song in every emitted SongList. songListTransformer maps each emission through
 * fillCacheInfo, which also gives a missing song_list an empty one, so downstream code never sees
 * a null list.
 */
package com.lorrenia.quasato.common.rx;

import android.text.TextUtils;

import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.songcache.SongDataCache;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.Locale;

public class SongListProcessor {

    private static ObservableSource<SongList> applyCacheInfo(Observable<SongList> observable) {
        return observable.map(new Function<SongList, SongList>() {
            @Override
            public SongList apply(SongList songList) throws Exception {
                return fillCacheInfo(songList);
            }
        });
    }

    private static SongList fillCacheInfo(SongList songList) throws Exception {
        // A page without songs maps to an empty song list (keeping its callback).
        if (songList == null || null == songList.song_list) {
            // The incoming object is reused when present, so its other fields survive.
            SongList empty = songList != null ? songList : new SongList();
            empty.song_list = new ArrayList<>();
            return empty;
        }
        for (SongList.Song song : songList.song_list) {
            // Songs with a null or empty id are skipped and keep their previous cache flag and
            // size text.
            if (song != null && !TextUtils.isEmpty(song.id)) {
                song.mHaveCache = SongDataCache.INSTANCE.isSongCached(song.id);
                // Bytes become megabytes: 5,242,880 / 1024 = 5120, then / 1024.0 = 5.0, formatted
                // as "5.0M". Because the format uses the default locale, some locales give "5,0M".
                float filesize = song.instrumental_filesize / 1024 / 1024.0F;
                song.mInstrumentalSize = String.format(Locale.getDefault(), "%.1f", filesize) + "M";
            }
        }
        return songList;
    }

    /**
     * Apply it with compose() on an Observable of SongList.
     */
    public static final ObservableTransformer<SongList, SongList> songListTransformer = (ObservableTransformer<SongList, SongList>) observable -> applyCacheInfo(observable);
}
