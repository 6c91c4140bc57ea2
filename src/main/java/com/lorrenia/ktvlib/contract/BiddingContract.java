/*
 * Contract for a bidding screen. Presenter is bound to View2 through BaseView, and it receives a
 * GuardianBean, a bid code and a visibility flag. View2 extends BasePresenter and refreshes
 * bidding or shows a BiddingBean.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.online.bean.BiddingBean;

public interface BiddingContract {
    interface Presenter extends BaseView<View2> {
        void showGuardian(GuardianBean bean);

        /**
         * The bid is identified only by an int code, not by a bean.
         */
        void bid(int code);

        void setGuardianVisible(boolean visible);
    }

    interface View2 extends BasePresenter {
        void refreshBidding();

        void showBidding(BiddingBean bean);
    }
}
