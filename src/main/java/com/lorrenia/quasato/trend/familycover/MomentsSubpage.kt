package com.lorrenia.quasato.trend.familycover

import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter

/** The presenter of a moments list: its tab's feed, pinned posts first. */
class MomentsSubpage : TrendTabBasePresenter() {
    override fun getLifecycleTransformer(): TrendLifecycleProvider =
        TrendLifecycleProvider(TrendPageOptions(needStay = true))
}
