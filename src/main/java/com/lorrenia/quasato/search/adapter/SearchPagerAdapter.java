/*
 * Base for the search result pagers; it adds to FragmentStatePagerAdapter a two-way mapping
 * between page positions and string type keys such as "song" or "artist".
 */
package com.lorrenia.quasato.search.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class SearchPagerAdapter extends FragmentStatePagerAdapter {
    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract int getPositionByKey(String key);

    public abstract String getTypeAt(int position);
}
