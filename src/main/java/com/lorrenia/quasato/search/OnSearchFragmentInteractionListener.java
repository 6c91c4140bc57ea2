package com.lorrenia.quasato.search;

import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.bean.SearchUser;

/**
 * What the search pages' fragments tell the search screen that hosts them: a result tapped, a
 * search to run (with where it came from), the feedback link, the hot word to show as the hint.
 * The search screens differ in what they act on; what a screen does not act on does nothing.
 */
public interface OnSearchFragmentInteractionListener {

    void onArtistClicked(SearchArtist artist);

    void onUserClicked(SearchUser user);

    void onSongClicked(SearchSong song);

    /** Runs a search for keyword; source tells where it came from (2 hot word, 3 history, 6 suggestion). */
    void performSearch(String keyword, int source);

    default void onSongSing(SearchSong song) {
    }

    default void onArtistResultTracked(SearchArtist artist) {
    }

    default void onArtistAction(SearchArtist artist) {
    }

    default void onFeedbackClicked() {
    }

    default void showHotWordHint(String hint) {
    }

    default void onHistoryRemoved(String keyword) {
    }

    default void onKeywordClicked(String keyword) {
    }

    default void onSearchDismissed() {
    }

    default void onTabSelected(String type) {
    }
}
