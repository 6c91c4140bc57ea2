package com.lorrenia.quasato.trend.familycover

import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter

/** The presenter of the Explore tab: its tab's feed, posts in the server's order. */
class MomentExperienceSubpage : TrendTabBasePresenter() {
    override fun getLifecycleTransformer(): TrendLifecycleProvider =
        TrendLifecycleProvider(TrendPageOptions(needStay = false, exposure = true))
}
