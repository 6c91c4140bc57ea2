package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.fragment.BaseFragment;
import com.lorrenia.framework.view.BaseFragmentPagerAdapter;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.ktv.bean.RoomBean;

/**
 * A room's star ranking of one kind (getType: "receive" or "send"), one tab for each of its
 * periods, which the subclass's pager adapter makes for the room of the "room_bean" argument.
 */
public abstract class PartyTopBaseFragment extends BaseFragment {

    protected abstract BaseFragmentPagerAdapter createAdapter(RoomBean roomBean);

    protected abstract String getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_party_top, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoomBean roomBean = getArguments() == null ? null : getArguments().getParcelable("room_bean");
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(createAdapter(roomBean));
        ((SlidingTabLayout) view.findViewById(R.id.tab_layout)).setViewPager(pager);
    }
}
