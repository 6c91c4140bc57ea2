/*
 * Callbacks through which the view gets a recommendation result or is told the guide is empty.
 */
package com.lorrenia.quasato.general.collab

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.CollabGuideRecommendRes

/**
 * 联唱向导的 View
 */
interface CollabGuideView : MvpView {

    fun showRecommend(res: CollabGuideRecommendRes)

    fun onGuideEmpty()
}
