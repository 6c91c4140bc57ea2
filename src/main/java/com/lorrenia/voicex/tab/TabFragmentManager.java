/*
 * Creates the fragment for a tab index and keeps it in a SparseArray keyed by that index, so later
 * lookups return the same instance.
 */
package com.lorrenia.voicex.tab;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider;
import com.lorrenia.quasato.message.fragment.NotificationFragment;
import com.lorrenia.voicex.fragment.MeTabFragment;

public class TabFragmentManager {

    private SparseArray<Fragment> fragments = new SparseArray<>();
    private int selectedIndex = 0;

    /**
     * Tab 0 gets the KtvFragmentProvider fragment, tab 1 a NotificationFragment given fromPage,
     * and tab 2 a MeTabFragment. Any other index returns null and stores nothing, and calling this
     * again for a tab replaces the stored fragment.
     */
    public Fragment createFragment(int tab, String fromPage){
        Fragment fragment = null;
        switch (tab){
            case 0:
                fragment = KtvFragmentProvider.createFragment();
                break;
            case 1:
                fragment = NotificationFragment.newInstance(fromPage);
                break;
            case 2:
                fragment = new MeTabFragment();
                break;
        }
        if(fragment != null){
            fragments.append(tab, fragment);
        }
        return fragment;
    }

    /**
     * Returns null for a tab that was never created.
     */
    public Fragment getFragment(int tab){
        return fragments.get(tab);
    }
}
