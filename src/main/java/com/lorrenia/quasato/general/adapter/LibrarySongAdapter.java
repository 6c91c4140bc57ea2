package com.lorrenia.quasato.general.adapter;

import android.content.Context;

import com.lorrenia.quasato.adapter.MySongsRecyclerViewAdapter;

/**
 * The songs of a room's library, in the rows of the user's songs: cover, title, artist, price and
 * how often each was sung; the button sings the song. The page name is also the rows' source.
 */
public class LibrarySongAdapter extends MySongsRecyclerViewAdapter {

    public LibrarySongAdapter(Context context, String pageName) {
        super(context, pageName, pageName);
    }
}
