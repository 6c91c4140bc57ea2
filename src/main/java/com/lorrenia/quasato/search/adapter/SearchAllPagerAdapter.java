/*
 * Supplies a fixed three-page set of search results to a view pager: an overall page, an artists
 * page and a songs page, each built on demand by getItem. Each position maps to a fragment, a
 * title and a type key. getTypeAt and getPositionByKey must stay in step so that position 1 is
 * "artist" and position 2 is "song" in both directions. Every fragment and presenter created here
 * receives the literal 2 in the slot where SearchTabPagerAdapter passes its sourceType.
 */
package com.lorrenia.quasato.search.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.search.fragment.SearchAllFragment;
import com.lorrenia.quasato.search.fragment.SearchArtistsFragment;
import com.lorrenia.quasato.search.fragment.SearchSongFragment;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;

public class SearchAllPagerAdapter extends SearchPagerAdapter {
    private SearchAllBean searchAll;
    private String keyword;
    /**
     * Always 3 here; getCount returns it, and positions 0 to 2 are the only ones that getItem,
     * getPageTitle and getTypeAt handle.
     */
    private int tabCount;
    private int searchType;

    public SearchAllPagerAdapter(FragmentManager fragmentManager, SearchAllBean allBean, String keyword, int type) {
        super(fragmentManager);
        this.searchAll = allBean;
        this.keyword = keyword;
        this.searchType = type;
        this.tabCount = 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall through to default and return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = SearchAllFragment.Companion.newInstance(searchAll, keyword, searchType, 2);
                break;
            case 1:
                SearchArtistsFragment artistsFragment = SearchArtistsFragment.newInstance(keyword, searchType, 2);
                // The presenter is attached right after the fragment is created, so the fragment
                // has it before the pager adds it.
                artistsFragment.setPresenter(new SearchArtistPresenter(artistsFragment, 2));
                fragment = artistsFragment;
                break;
            case 2:
                SearchSongFragment songFragment = SearchSongFragment.newInstance(keyword, searchType, 2);
                songFragment.bindPresenter(new SearchSongPresenter(songFragment, 2));
                fragment = songFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                title = ResourceUtils.getString(R.string.search_title_all);
                break;
            case 1:
                title = ResourceUtils.getString(R.string.search_title_singers);
                break;
            case 2:
                title = ResourceUtils.getString(R.string.search_title_songs);
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    public int getPositionByKey(String type) {
        // Unknown keys fall back to position 0, the overall page; equals is called on the literal,
        // so a null type is accepted and also gives 0.
        if ("all".equals(type)) {
            return 0;
        } else if ("song".equals(type)) {
            return 2;
        } else if ("artist".equals(type)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to drop and recreate every page on notifyDataSetChanged
        // instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    @Override
    public String getTypeAt(int position) {
        String type = null;
        switch (position) {
            case 0:
                type = "all";
                break;
            case 1:
                type = "artist";
                break;
            case 2:
                type = "song";
                break;
            default:
                break;
        }

        return type;
    }
}
