/*
 * Builds a pager with exactly one tab chosen by the constructor's type. Type 0 gives a following
 * tab showing a LobbyUserListFragment for friends, and any other value gives a history tab showing
 * a PartyRoomGridFragment. Titles come from string resources, and item IDs equal the position.
 */
package com.lorrenia.ktvlib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.view.BaseFragmentPagerAdapter;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.LobbyUserListFragment;
import com.lorrenia.ktvlib.fragment.PartyRoomGridFragment;
import com.lorrenia.quasato.ktv.bean.LobbyPartyType;

import java.util.ArrayList;
import java.util.List;

public class PartyTabsAdapter extends BaseFragmentPagerAdapter {

    private List<PartyTabItem> tabs = new ArrayList<>();

    public PartyTabsAdapter(FragmentManager fm, int type) {
        super(fm, 0);
        tabs.clear();
        // A type of 3, for example, picks the history tab with item type 1; only 0 selects the
        // following tab.
        if (type != 0) {
            tabs.add(new PartyTabItem(1, ResourceUtils.getString(R.string.party_quickentry_history)));
        } else {
            tabs.add(new PartyTabItem(0, ResourceUtils.getString(R.string.party_Following)));
        }
    }

    @Override
    public Fragment getItem(int position) {
        PartyTabItem partyTabItem = tabs.get(position);
        switch (partyTabItem.getType()) {
            case 0:
                return LobbyUserListFragment.newInstance(LobbyPartyType.QUERY_FRIENDS.getType());
            case 1:
                return new PartyRoomGridFragment();
        }
        // Reached only for a tab type other than 0 or 1, which the constructor never adds.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
