package com.lorrenia.quasato.general.bean;

import java.util.List;

/**
 * A page of artist results; recArtists are offered when nothing matched.
 */
public class SearchArtistsBean {

    public List<SearchArtist> artists;

    public List<SearchArtist> recArtists;

    public List<String> suggest;

    public boolean hasSuggest() {
        return suggest != null && !suggest.isEmpty();
    }

    /** Nothing matched, so the list is the recommended artists. */
    public boolean isRecResult() {
        return (artists == null || artists.isEmpty()) && recArtists != null && !recArtists.isEmpty();
    }
}
