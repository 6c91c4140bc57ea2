/*
 * Supplies PartyTopBaseFragment with the type "receive" and a PartyReceiveTopPagerAdapter built
 * for the given room; newInstance logs the call and attaches the room as an argument.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.util.Log;

import com.lorrenia.framework.view.BaseFragmentPagerAdapter;
import com.lorrenia.ktvlib.adapter.PartyReceiveTopPagerAdapter;
import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartyReceiveTopFragment extends PartyTopBaseFragment {
    @Override
    protected BaseFragmentPagerAdapter createAdapter(RoomBean roomBean) {
        // The child fragment manager is passed because the pages are nested inside this fragment
        // and must follow its lifecycle.
        return new PartyReceiveTopPagerAdapter(getChildFragmentManager(), roomBean);
    }

    @Override
    protected String getType() {
        return "receive";
    }

    public static PartyReceiveTopFragment newInstance(RoomBean roomBean) {
        Log.d("PartyTopBaseFragment", "newInstance() called with: roomBean = [" + roomBean + "]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("room_bean", roomBean);
        PartyReceiveTopFragment partyReceiveTopFragment = new PartyReceiveTopFragment();
        partyReceiveTopFragment.setArguments(bundle);
        return partyReceiveTopFragment;
    }
}
