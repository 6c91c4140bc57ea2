package com.lorrenia.quasato.general.bean;

import java.util.List;

/**
 * A page of song results; recSongs are offered when nothing matched.
 */
public class SearchSongsBean {

    public List<SearchSong> songs;

    public List<SearchSong> recSongs;

    /** spellings the server suggests instead of the keyword */
    public List<String> suggest;

    public boolean hasRecSongs() {
        return recSongs != null && !recSongs.isEmpty();
    }

    public boolean hasSuggest() {
        return suggest != null && !suggest.isEmpty();
    }
}
