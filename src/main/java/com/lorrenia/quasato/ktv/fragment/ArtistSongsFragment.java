package com.lorrenia.quasato.ktv.fragment;

import com.lorrenia.quasato.fragment.SingerSongListFragment;

/**
 * A singer's songs as a party room's song search opens them (its sources 16, 18 and 19): the
 * singer's song list, which its page shows without its search and play bar.
 */
public class ArtistSongsFragment extends SingerSongListFragment {

    public static ArtistSongsFragment newInstance(int from, String artistId) {
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        fragment.setArguments(SingerSongListFragment.newInstance(from, artistId, null).getArguments());
        return fragment;
    }
}
