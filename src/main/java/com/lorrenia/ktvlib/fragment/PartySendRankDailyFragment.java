/*
 * Sets PartyRankBaseFragment's rank type to "send" and its period to "24"; newInstance supplies
 * the room.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;

import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartySendRankDailyFragment extends PartyRankBaseFragment {
    @Override
    protected String getRankPeriod() {
        return "24";
    }

    @Override
    protected String getRankType() {
        return "send";
    }

    public static PartySendRankDailyFragment newInstance(RoomBean roomBean) {
        // The room goes into the arguments under "Room_bean", which the system restores if it
        // recreates the fragment.
        PartySendRankDailyFragment partySendRankDailyFragment = new PartySendRankDailyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Room_bean", roomBean);
        partySendRankDailyFragment.setArguments(bundle);
        return partySendRankDailyFragment;
    }
}
