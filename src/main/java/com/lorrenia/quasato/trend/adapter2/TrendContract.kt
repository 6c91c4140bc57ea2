/*
 * Declares the contract between a trend-list view and its presenter. The presenter is a
 * BasePresenter of TrendView and also a LogSource. It must supply the topic id, data loading, the
 * item list, paging state and refresh control, and it drives the view through the TrendView calls.
 * Four update methods have default bodies that throw, so those calls work only on a subclass that
 * overrides them.
 */
package com.lorrenia.quasato.trend.adapter2

import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.trend.familycover.TrendTabSubpage

interface TrendContract {

    interface TrendView : MvpView {
        fun showContent(model: Any?)
        /**
         * traceId and isShowErrorToast default to null and false. Kotlin callers may leave them
         * out, and implementations inherit these defaults rather than choosing their own.
         */
        fun showError(errorMessage: String, traceId: String? = null, isShowErrorToast: Boolean? = false)
        fun showItems(items: List<@JvmSuppressWildcards Any>)
        fun appendItems(items: List<@JvmSuppressWildcards Any>, hasMore: Boolean)
        fun showTabIndicator(show: Boolean, tabIndex: Int)
        fun showMessage(message: String)
        fun showNetWorkError(errorMessage: String, traceId: String? = null, isShowErrorToast: Boolean? = false)
        fun hideProgress()
        fun showLoadingComplete()
        fun getFragment(): Fragment?
        fun showEmpty()
        fun hideEmpty()
        fun showRetry()
        fun onRefresh4()
        fun stopRefresh()
    }

    abstract class TrendListPresenter : BasePresenter<TrendView>(), LogSource {
        abstract fun getTopicId(): String

        /**
         * An override cannot redeclare the default, so a call with no argument always passes
         * loadMore = true.
         */
        abstract fun notifyModelChanged(loadMore: Boolean = true)

        /**
         * The base body throws UnsupportedOperationException naming TrendTabSubpage, as do
         * updateFollowState, removeTweet and removeTopic. A caller must be sure the presenter
         * overrides the method, otherwise the call throws.
         */
        open fun updateLikeCount(tweetId: Long, type: Int) {
            throw UnsupportedOperationException("only ${TrendTabSubpage::class.java.simpleName} can call this method")
        }

        open fun updateFollowState(userId: Long, followState: Int) {
            throw UnsupportedOperationException("only ${TrendTabSubpage::class.java.simpleName} can call this method")
        }

        open fun removeTweet(id: Long) {
            throw UnsupportedOperationException("only ${TrendTabSubpage::class.java.simpleName} can call this method")
        }

        open fun removeTopic(id: Long) {
            throw UnsupportedOperationException("only ${TrendTabSubpage::class.java.simpleName} can call this method")
        }

        abstract fun setRefreshEnabled(enabled: Boolean)

        /** Whether the list scrolls to the row that is playing when it is shown again. */
        open fun isLocatePlayingEnabled(): Boolean = true

        abstract fun loadData()

        /**
         * 返回 items, 页面使用的数据集<br></br>
         * 可用于判断之前的数据<br></br>
         *
         * @return 数据item
         */
        abstract fun getItems(): List<Any>

        /**
         * 判断是否可以继续加载数据<br></br>
         *
         * @return true can load more
         */
        abstract fun hasMore(): Boolean

    }


}
