/*
 * Overrides PartyRankBaseFragment's rank type and period with "receive" and "total"; newInstance
 * attaches the room under the "Room_bean" key.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;

import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartyReceiveRankTotalFragment extends PartyRankBaseFragment {
    @Override
    protected String getRankPeriod() {
        return "total";
    }

    @Override
    protected String getRankType() {
        return "receive";
    }

    public static PartyReceiveRankTotalFragment newInstance(RoomBean roomBean) {
        // Passing the room through arguments rather than a constructor lets the system recreate
        // the fragment with it.
        PartyReceiveRankTotalFragment partyReceiveRankTotalFragment = new PartyReceiveRankTotalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Room_bean", roomBean);
        partyReceiveRankTotalFragment.setArguments(bundle);
        return partyReceiveRankTotalFragment;
    }
}
