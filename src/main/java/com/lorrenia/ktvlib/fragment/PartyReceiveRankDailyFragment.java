/*
 * Overrides PartyRankBaseFragment's rank type and period with "receive" and "24", and newInstance
 * builds the fragment with the room attached as an argument.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;

import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartyReceiveRankDailyFragment extends PartyRankBaseFragment {
    @Override
    protected String getRankPeriod() {
        return "24";
    }

    @Override
    protected String getRankType() {
        return "receive";
    }

    public static PartyReceiveRankDailyFragment newInstance(RoomBean roomBean) {
        PartyReceiveRankDailyFragment partyReceiveRankDailyFragment = new PartyReceiveRankDailyFragment();
        Bundle bundle = new Bundle();
        // Setting the room in the arguments, not in a field, lets it survive the system recreating
        // the fragment.
        bundle.putParcelable("Room_bean", roomBean);
        partyReceiveRankDailyFragment.setArguments(bundle);
        return partyReceiveRankDailyFragment;
    }
}
