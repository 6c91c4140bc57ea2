/*
 * Callbacks through which the gift presenter pushes the gold and silver balances and the panel
 * banner to its view.
 */
package com.lorrenia.live.module.gift

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.live.model.response.GiftBannerResponse

interface GiftBalanceView : MvpView {
    fun updateBalance(goldBalance: Long, silverBalance: Int)
    fun updateBanner(banner: GiftBannerResponse.PanelBanner?)
}
