package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory

abstract class TrendTabBaseFragment : TrendFollowingFragment() {
    private var trendTab: TabCategory? = null

    protected val topicSingleImageAudioImpl: TabCategory? get() = trendTab

    open fun needFilterFollow(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one newInstance writes. The cast throws if createPresenter
        // returns anything other than a TrendTabBasePresenter.
        trendTab = arguments?.getParcelable("trend_tabs")
        (mPresenter as TrendTabBasePresenter).trendTab = trendTab
    }

    override fun getTabName(): String? = trendTab?.key?.lowercase()
}
