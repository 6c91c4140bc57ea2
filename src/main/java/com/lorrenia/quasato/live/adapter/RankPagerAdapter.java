/*
 * Supplies two song tabs to a ViewPager: a song list built for the given type, and the user's own
 * songs. The order and the titles are reversed in right-to-left layouts. Each fragment made in
 * getItem is stored by position as a weak reference, so reconnectCurrent can find the song-list
 * fragment and call reConnect on it if it still exists.
 */
package com.lorrenia.quasato.live.adapter;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.BasePullRecyclerViewFragment;
import com.lorrenia.quasato.live.fragment.LiveMySongsFragment;
import com.lorrenia.quasato.live.fragment.LiveSongsListFragment;

import java.lang.ref.WeakReference;

public class RankPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = RankPagerAdapter.class.getSimpleName();
    private final int pageCount = 2;

    /**
     * Weak references keep the map from holding fragments alive. Each getItem call overwrites the
     * entry for its position.
     */
    private ArrayMap<Integer, WeakReference<Fragment>> fragments = new ArrayMap<>(pageCount);
    private int type;

    public RankPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 leaves this null, and null is then stored and returned.
        BasePullRecyclerViewFragment fragment = null;
        // Tabs are mirrored in right-to-left layouts
        if (ResourceUtils.isRtl()) {
            switch (position) {
                case 0:
                    fragment = new LiveMySongsFragment();
                    break;
                case 1:
                    fragment = LiveSongsListFragment.newInstance(type);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    fragment = LiveSongsListFragment.newInstance(type);
                    break;
                case 1:
                    fragment = new LiveMySongsFragment();
                    break;
            }
        }
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (ResourceUtils.isRtl()) {
            if (position == 0) {
                return ResourceUtils.getString(R.string.my_songs2);
            } else if (position == 1) {
                return ResourceUtils.getString(R.string.live_songlist);
            }
        } else {
            if (position == 0) {
                return ResourceUtils.getString(R.string.live_songlist);
            } else if (position == 1) {
                return ResourceUtils.getString(R.string.my_songs2);
            }
        }
        // Any position other than 0 or 1 gets an empty title.
        return "";
    }

    public void reconnectCurrent() {
        // The song list sits at index 1 in right-to-left layouts and at 0 otherwise, which matches
        // getItem. The cast below depends on that mapping.
        WeakReference<Fragment> reference = fragments.get(ResourceUtils.isRtl() ? 1 : 0);
        if (reference != null) {
            LiveSongsListFragment fragment = (LiveSongsListFragment) reference.get();
            // The fragment may already have been collected, and then nothing happens.
            if (fragment != null) {
                Logger2.debug(TAG, "PagerAdapter reconnect");
                fragment.reConnect();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed on notifyDataSetChanged, so the ViewPager rebuilds pages
        // through getItem, which also refreshes the stored references.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
