/*
 * Gives PartyTopBaseFragment the type "send" and a pager adapter of send pages for the room;
 * newInstance logs the call and wraps the room in the arguments under "room_bean".
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.util.Log;

import com.lorrenia.framework.view.BaseFragmentPagerAdapter;
import com.lorrenia.ktvlib.adapter.PartySendTopPagerAdapter;
import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartySendTopFragment extends PartyTopBaseFragment {
    @Override
    protected BaseFragmentPagerAdapter createAdapter(RoomBean roomBean) {
        return new PartySendTopPagerAdapter(getChildFragmentManager(), roomBean);
    }

    @Override
    protected String getType() {
        return "send";
    }

    public static PartySendTopFragment newInstance(RoomBean roomBean) {
        // The log uses the base class's tag, so entries from both top fragments appear under one
        // tag.
        Log.d("PartyTopBaseFragment", "newInstance() called with: roomBean = [" + roomBean + "]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("room_bean", roomBean);
        PartySendTopFragment partySendTopFragment = new PartySendTopFragment();
        partySendTopFragment.setArguments(bundle);
        return partySendTopFragment;
    }
}
