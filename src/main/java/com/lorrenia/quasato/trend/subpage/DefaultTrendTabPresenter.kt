/*
 * Supplies the default tab presenter, whose lifecycle provider is built with needStay off and
 * keeps the inherited feed loading.
 */
package com.lorrenia.quasato.trend.subpage

import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions

class DefaultTrendTabPresenter : TrendTabBasePresenter() {
    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(needStay = false))
    }
}
