/*
 * Builds a variable set of search result pages from a SearchAllBean: four fixed tabs, followed by
 * optional tag, post and topic tabs whose presence the bean decides. The tab list is assembled
 * once in the constructor into tabNames, and every other method goes through it. getItem and
 * getPageTitle first turn a position into a type key with getTypeAt and then branch on that key.
 * Fragment order, titles and getCount all follow from that one list.
 */
package com.lorrenia.quasato.search.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.search.fragment.SearchAllFragment;
import com.lorrenia.quasato.search.fragment.SearchArtistsFragment;
import com.lorrenia.quasato.search.fragment.SearchPeopleFragment;
import com.lorrenia.quasato.search.fragment.SearchPostFragment;
import com.lorrenia.quasato.search.fragment.SearchSongFragment;
import com.lorrenia.quasato.search.fragment.SearchTagFragment;
import com.lorrenia.quasato.search.fragment.SearchTopicFragment;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;
import com.lorrenia.quasato.search.presenter.SearchTagPresenter;
import com.lorrenia.quasato.search.presenter.SearchTopicPresenter;
import com.lorrenia.quasato.search.presenter.SearchUserPresenter;

public class SearchTabPagerAdapter extends SearchPagerAdapter {
    /**
     * Maps each position to its type key; keys are appended as 0, 1, 2 and so on with no gaps, so
     * an entry's index in the array equals its position.
     */
    private final SparseArray<String> tabNames = new SparseArray<>();
    private SearchAllBean searchAll;

    private String keyword;
    private int searchType;
    /**
     * Passed to the all, song and artist fragments only; the other tabs are created without it.
     */
    private int sourceType;

    public SearchTabPagerAdapter(FragmentManager fragmentManager, SearchAllBean allBean, String keyword, int type, int sourceType) {
        super(fragmentManager);
        this.sourceType = sourceType;
        // allBean must not be null, since initTabs reads its tab flags immediately.
        setBean(allBean);
        this.keyword = keyword;
        this.searchType = type;
    }

    private void setBean(SearchAllBean allBean) {
        this.searchAll = allBean;
        initTabs(allBean);
    }

    private void initTabs(SearchAllBean allBean) {
        // Example: with tag hidden and post and topic shown, the tabs are 0 all, 1 song, 2 artist,
        // 3 people, 4 post and 5 topic, giving a count of 6. Optional tabs never leave a gap,
        // because index only advances when a tab is added.
        int index = 0;
        tabNames.append(index++, "all");
        tabNames.append(index++, "song");
        tabNames.append(index++, "artist");
        tabNames.append(index++, "people");
        if (allBean.isShowTagTab()) {
            tabNames.append(index++, "tag");
        }
        if (allBean.isShowPostTab()) {
            tabNames.append(index++, "post");
        }
        if (allBean.isShowTabTopic()) {
            tabNames.append(index++, "topic");
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions not in tabNames yield "none", which matches no branch, so getItem then returns
        // null.
        String type = (String) getTypeAt(position);
        Fragment fragment = null;
        if ("all".equals(type)) {
            fragment = SearchAllFragment.Companion.newInstance(searchAll, keyword, searchType, sourceType);
        } else if ("song".equals(type)) {
            SearchSongFragment songFragment = SearchSongFragment.newInstance(keyword, searchType, sourceType);
            songFragment.bindPresenter(new SearchSongPresenter(songFragment));
            fragment = songFragment;
        } else if ("artist".equals(type)) {
            SearchArtistsFragment artistsFragment = SearchArtistsFragment.newInstance(keyword, searchType, sourceType);
            artistsFragment.setPresenter(new SearchArtistPresenter(artistsFragment));
            fragment = artistsFragment;
        } else if ("topic".equals(type)) {
            SearchTopicFragment topicFragment = SearchTopicFragment.newInstance(keyword, searchType);
            topicFragment.setPresenter(new SearchTopicPresenter(topicFragment));
            fragment = topicFragment;
        } else if ("people".equals(type)) {
            SearchPeopleFragment peopleFragment = SearchPeopleFragment.newInstance(keyword, searchType);
            peopleFragment.attachPresenter(new SearchUserPresenter(peopleFragment));
            fragment = peopleFragment;
        } else if ("post".equals(type)) {
            fragment = SearchPostFragment.Factory.newFragment(keyword, searchType);
        } else if ("tag".equals(type)) {
            SearchTagFragment tagFragment = SearchTagFragment.newInstance(keyword, searchType);
            tagFragment.setPresenter(new SearchTagPresenter(tagFragment));
            fragment = tagFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String type = (String) getTypeAt(position);
        if ("all".equals(type)) {
            return ResourceUtils.getString(R.string.search_title_all);
        } else if ("song".equals(type)) {
            return ResourceUtils.getString(R.string.search_title_songs);
        } else if ("artist".equals(type)) {
            return ResourceUtils.getString(R.string.search_title_singers);
        } else if ("topic".equals(type)) {
            return ResourceUtils.getString(R.string.topic_section_title);
        } else if ("people".equals(type)) {
            return ResourceUtils.getString(R.string.search_title_people);
        } else if ("post".equals(type)) {
            return ResourceUtils.getString(R.string.songs);
        } else if ("tag".equals(type)) {
            return ResourceUtils.getString(R.string.search_title_tags);
        } else {
            // Reached for "none" and for any key without a title, giving an empty title.
            return "";
        }
    }

    @Override
    public String getTypeAt(int position) {
        // Falls back to "none" instead of null for positions that were never appended.
        return tabNames.get(position, "none");
    }

    @Override
    public int getPositionByKey(String key) {
        // Returns the array index of the entry holding key, which equals its position because keys
        // run contiguously from 0; returns -1 when no entry holds it.
        return tabNames.indexOfValue(key);
    }
}
