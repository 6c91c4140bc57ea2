/*
 * Supplies the two pages of a party pager: position 0 is a PartySingerQueueFragment and position 1
 * a PartyInformationFragment. Each page is created with a reference to this adapter, which exposes
 * the host fragment through getHost. Every page created is recorded by position as a weak
 * reference. The two getters return a page only while it is alive, added and has a view, and
 * return null otherwise.
 */
package com.lorrenia.ktvlib.adapter;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.ktvlib.fragment.PartyInformationFragment;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragment;

import java.lang.ref.WeakReference;

public class PartyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references let pages be collected after the pager drops them; getItem replaces the
     * entry whenever it recreates a page.
     */
    protected ArrayMap<Integer, WeakReference<Fragment>> fragments;

    public BaseFragment3 getHost() {
        return host;
    }

    private BaseFragment3 host;

    public PartyPagerAdapter(FragmentManager fm, BaseFragment3 baseFragment) {
        super(fm);
        host = baseFragment;
        fragments = new ArrayMap<>(2);
    }

    @Override
    public Fragment getItem(int i) {
        // A position other than 0 or 1 returns null and stores a reference to null.
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = PartySingerQueueFragment.newInstance(this);
                break;
            case 1:
                fragment = PartyInformationFragment.newInstance(this);
                break;
        }
        fragments.put(i, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public PartySingerQueueFragment getSingerQueueFragment() {
        WeakReference<Fragment> ref = fragments.get(0);
        if (ref != null) {
            Fragment fragment = ref.get();
            if(fragment != null && fragment.isAdded() && fragment.getView() != null) {
                return (PartySingerQueueFragment) fragment;
            }
        }
        return null;
    }

    public PartyInformationFragment getInformationFragment(){
        WeakReference<Fragment> ref = fragments.get(1);
        if (ref != null) {
            Fragment fragment = ref.get();
            if(fragment != null && fragment.isAdded() && fragment.getView() != null) {
                return (PartyInformationFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged remove and re-create the
        // pages through getItem, which refreshes the entries in fragments.
        return POSITION_NONE;
    }
}
