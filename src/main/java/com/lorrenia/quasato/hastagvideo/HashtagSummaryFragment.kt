/*
 * Reuses the following-feed fragment for hashtag summaries, swapping in HashtagSummaryPresenter,
 * HashtagSummaryAdapter and its own layout.
 */
package com.lorrenia.quasato.hastagvideo

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.hastagvideo.adapter.HashtagSummaryAdapter
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.view.presenter.BindingAdapter

class HashtagSummaryFragment : TrendFollowingFragment() {
    override fun createPresenter(): BasePresenter<*> {
        return newPresenter()
    }

    fun newPresenter() = HashtagSummaryPresenter()

    /**
     * Supplies the list adapter, built over the inherited presentGroup.
     */
    override fun onStopCapture(): BindingAdapter {
        return HashtagSummaryAdapter(presentGroup)
    }

    override fun showLoadingComplete() {
        contentContainer.showContent()
    }

    /**
     * Left empty, so this fragment shows no refresh indicator when refreshing starts.
     */
    override fun showRefreshing() {
    }

    override fun getLayoutResId() = R.layout.fragment_hashtag_summary
}
