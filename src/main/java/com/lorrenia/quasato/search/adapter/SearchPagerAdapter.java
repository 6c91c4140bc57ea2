package com.lorrenia.quasato.search.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.l;

/**
 * Pager base that adds lookups between a tab's type key and its position.
 */
public abstract class SearchPagerAdapter extends l {
    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract int getPositionByKey(String key);

    public abstract String getTypeAt(int position);
}
