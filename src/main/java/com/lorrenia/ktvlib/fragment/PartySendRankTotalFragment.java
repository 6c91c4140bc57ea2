/*
 * Sets the rank type to "send" and the period to "total" for PartyRankBaseFragment; only the type
 * string separates it from the receive total page.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;

import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartySendRankTotalFragment extends PartyRankBaseFragment {
    @Override
    protected String getRankPeriod() {
        return "total";
    }

    @Override
    protected String getRankType() {
        return "send";
    }

    public static PartySendRankTotalFragment newInstance(RoomBean roomBean) {
        // The room is carried in the arguments Bundle, which is kept across system recreation.
        PartySendRankTotalFragment partySendRankTotalFragment = new PartySendRankTotalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Room_bean", roomBean);
        partySendRankTotalFragment.setArguments(bundle);
        return partySendRankTotalFragment;
    }
}
