/*
 * Abstract presenter tied to CollabGuideView through getViewClass; each concrete subclass must
 * supply loadRecommend.
 */
package com.lorrenia.quasato.general.collab

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * 联唱向导的 Presenter
 */
abstract class CollabGuidePresenter : BasePresenter<CollabGuideView>() {

    abstract fun loadRecommend()

    override fun getViewClass(): Class<*> = CollabGuideView::class.java
}
