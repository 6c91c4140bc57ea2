/*
 * Presenter base for the VIP song ad dialog, binding it to the VipSongAdView contract.
 */
package com.lorrenia.quasato.rewardad

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class BaseVipSongAdPresenter : BasePresenter<VipSongAdView>() {

    override fun getViewClass(): Class<VipSongAdView> {
        return VipSongAdView::class.java
    }

}
