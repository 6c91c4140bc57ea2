package com.lorrenia.quasato.general.adapter;

import android.content.Context;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.adapter.MySongsRecyclerViewAdapter;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.event.MediaLogRecord;

/**
 * The songs of a room's library, in the rows of the user's songs: cover, title, artist, price and
 * how often each was sung; the button picks the song for the room (the room and its song picker
 * hear it as a MediaLogRecord). The page name is also the rows' source.
 */
public class LibrarySongAdapter extends MySongsRecyclerViewAdapter {

    public LibrarySongAdapter(Context context, String pageName) {
        super(context, pageName, pageName);
    }

    @Override
    protected void sing(SongList.Song song, int position, LogRecordBean log) {
        SMMediaBean media = new SMMediaBean();
        media.setSong(song);
        media.index = position;
        RxBus.getInstance().post(new MediaLogRecord(media, log));
    }
}
