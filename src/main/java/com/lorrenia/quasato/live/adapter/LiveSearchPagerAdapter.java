/*
 * Gives a live room's search two pages, songs at position 0 and artists at 1. Each page is built
 * with the constructor's keyword and type, and the source value 2 goes to both the fragment and
 * its presenter. getPositionByKey and getTypeAt map the keys "song" and "artist" to positions and
 * back, so they must change together with getItem and getPageTitle.
 */
package com.lorrenia.quasato.live.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.search.adapter.SearchPagerAdapter;
import com.lorrenia.quasato.search.fragment.SearchArtistsFragment;
import com.lorrenia.quasato.search.fragment.SearchSongFragment;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;

/**
 * Search results for a song to sing in a live room: two tabs in a fixed order, 0 song and
 * 1 artist.
 */
public class LiveSearchPagerAdapter extends SearchPagerAdapter {
    private final String keyword;
    private final int searchType;

    public LiveSearchPagerAdapter(FragmentManager fragmentManager, SearchAllBean allBean, String keyword, int type) {
        super(fragmentManager);
        this.keyword = keyword;
        this.searchType = type;
    }

    /**
     * Any position other than 1 gets the song page; each call builds a new fragment with a new
     * presenter.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            SearchArtistsFragment artistsFragment = SearchArtistsFragment.newInstance(keyword, searchType, 2);
            artistsFragment.setPresenter(new SearchArtistPresenter(artistsFragment, 2));
            return artistsFragment;
        }
        SearchSongFragment songFragment = SearchSongFragment.newInstance(keyword, searchType, 2);
        songFragment.bindPresenter(new SearchSongPresenter(songFragment, 2));
        return songFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceUtils.getString(position == 1 ? R.string.search_title_singers : R.string.search_title_songs);
    }

    @Override
    public int getPositionByKey(String key) {
        // Any key other than "artist", null included, selects the song tab.
        return "artist".equals(key) ? 1 : 0;
    }

    @Override
    public String getTypeAt(int position) {
        // Positions past 1 have no type and give null.
        if (position == 0) {
            return "song";
        }
        return position == 1 ? "artist" : null;
    }
}
