/*
 * Abstract presenter bound to FamilyRecommendView through getViewClass; each subclass decides how
 * loadData works.
 */
package com.lorrenia.quasato.recommend

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class RecommendPresenter : BasePresenter<FamilyRecommendView>() {
    override fun getViewClass(): Class<FamilyRecommendView>? = FamilyRecommendView::class.java

    abstract fun loadData()
}
