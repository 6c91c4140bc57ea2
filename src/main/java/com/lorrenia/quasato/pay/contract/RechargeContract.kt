/*
 * Declares the recharge screen's contract: an empty interface built on BasePresenter, and a view
 * interface typed by it for messages, loading and empty states, balance, stores, recharge info and
 * VIP level.
 */
package com.lorrenia.quasato.pay.contract

import android.app.Activity
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.bean.StoreListBean

class RechargeContract {

    interface RechargeBaseView : BasePresenter {

    }

    /**
     * VipLevelInfoBean here is a type parameter, so showVipLevel takes whatever type an
     * implementation binds it to.
     */
    interface RechargeView<VipLevelInfoBean> : BaseView<RechargeBaseView> {

        fun showMessage(message: String)

        fun showEmptyView()

        fun hideLoadingView()

        fun showContent()

        fun getHostActivity(): Activity

        fun showBalance(balance: Int)

        fun showStoreList(items: List<StoreListBean.Store>)

        fun showRechargeInfo(bean: RechargeInfoBean)

        fun showVipLevel(bean: VipLevelInfoBean)
    }
}
