/*
 * Defines the contract between the trend channel screen and its presenter. The view receives tab
 * selection, tab refresh, a props entrance, tabs and quick entrances. The presenter loads tabs,
 * entrances and recommended props, and reports whether a props request is running.
 */
package com.lorrenia.quasato.trend.channel

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.trend.tabchannel.TabCategory

class TrendChannelContract {
    interface View : MvpView {
        fun setCurrentTab(start: Int, end: Int, needDelay: Boolean)

        fun refreshTab(count: Int, needScroll: Boolean)

        fun showPropsEntrance(props: PropsDBModel)

        fun showTabs(tabs: List<TabCategory>?)

        fun showEntrances(entrances: List<EntranceItemDelegate.Model>)
    }

    abstract class Presenter : BasePresenter<View>() {

        abstract fun loadTabs()

        abstract fun loadEntrances()

        abstract fun loadRecommendList()

        abstract fun isRequesting(): Boolean

    }
}
