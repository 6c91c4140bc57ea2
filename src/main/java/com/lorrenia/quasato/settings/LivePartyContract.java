/*
 * Pairs a live-party view with a presenter that declares only loadParties. The view also shows a
 * solo jump, a join result for each party id, a song and a message, none of which this contract
 * gives a trigger for.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.trend.bean.LivePartyItem;

import java.util.List;

public interface LivePartyContract {

    interface LivePartyView extends BaseView<LivePartyPresenter> {
        void showParties(List<LivePartyItem> parties);

        void showSoloJump(SoloJumpInfoModel model);

        void showJoinResult(String partyId, String result);

        void showSong(SongBean songBean);

        void showMessage(String message);
    }

    interface LivePartyPresenter extends BasePresenter {
        void loadParties();
    }

}
