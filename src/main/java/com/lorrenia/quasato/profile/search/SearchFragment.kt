/*
 * Shows a profile's search results in the trend-tab list screen, fed by a
 * ProfileSearchFeedPresenter built from the keyword and user id passed in the arguments.
 * newInstance packs those values into a Bundle, onCreate unpacks them before the base setup runs,
 * and createPresenter turns them into the presenter. Pull-to-refresh is switched off once the view
 * exists.
 */
package com.lorrenia.quasato.profile.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.profile.presenter.ProfileSearchFeedPresenter
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment
import com.lorrenia.quasato.view.presenter.BindingAdapter
import com.lorrenia.quasato.user.UserManager

/**
 * 个人主页内的搜索结果列表，复用 Trend 列表页的 Fragment。
 */
class SearchFragment : TrendTabBaseFragment() {

    companion object {

        fun newInstance(keyword: String?, userId: String?, source: Int): SearchFragment {
            val fragment = SearchFragment()

            val bundle = Bundle()
            bundle.putString("keyword", keyword)
            bundle.putString("userId", userId)
            bundle.putInt("source", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var keyword: String? = null
    private var userId: String? = null

    override fun createPresenter(): BasePresenter<*> {
        return getRootFrameLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are filled before super.onCreate so that a presenter created by the base
        // class during onCreate gets them and not empty strings.
        arguments?.let {
            keyword = it.getString("keyword")
            userId = it.getString("userId")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call skips layouts that have no trend_refresh view.
        view.findViewById<SwipeRefreshLayout>(R.id.trend_refresh)?.isEnabled = false
    }

    /** The posts found, in the rows that the feed's tabs show them in. */
    override fun onStopCapture(): BindingAdapter {
        // The cast throws ClassCastException unless the presenter returned by createPresenter is
        // also a TrendTabBasePresenter.
        val presenter = mPresenter as TrendTabBasePresenter
        return trendRowsAdapter(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
    }

    fun getRootFrameLayout(): TrendContract.TrendListPresenter {
        // A null keyword or user id is passed on as an empty string.
        return ProfileSearchFeedPresenter(keyword ?: "", userId ?: "")
    }

    override fun isHeaderHidden(): Boolean {
        // TextUtils.equals treats two nulls as equal, so with no user id and no signed-in user the
        // header is hidden too.
        return TextUtils.equals(userId, UserManager.getCurrentUserId())
    }
}
