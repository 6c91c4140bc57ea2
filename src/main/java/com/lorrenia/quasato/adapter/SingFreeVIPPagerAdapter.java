package com.lorrenia.quasato.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.SingSongListFragment;

/**
 * The pages of the free or VIP songs (SingFreeVIPFragment; the type 1 free, 2 VIP): the hot songs,
 * then the new ones (SingSongListFragment's content types 1 and 2).
 */
public class SingFreeVIPPagerAdapter extends FragmentPagerAdapter {

    private final int type;

    public SingFreeVIPPagerAdapter(int type, FragmentManager fm) {
        super(fm);
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        return SingSongListFragment.newInstance(type, position + 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceUtils.getString(position == 0 ? R.string.sing_songs_hot : R.string.sing_songs_new);
    }
}
