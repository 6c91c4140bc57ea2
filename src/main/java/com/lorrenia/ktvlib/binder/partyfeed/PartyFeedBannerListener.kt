package com.lorrenia.ktvlib.binder.partyfeed

import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedBannerBean

/**
 * What the party feed's page does with its banner block: a banner tapped, a banner shown.
 */
interface PartyFeedBannerListener {
    fun onBannerClick(parent: PartyFeedBannerBean, item: BannerBean)

    fun onBannerShown(parent: PartyFeedBannerBean, item: BannerBean)
}
