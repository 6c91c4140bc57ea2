package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean

/** Loads a family's home ([id], from the page's intent), asks to join it and closes its guide bar. */
abstract class FamilyHomeBasePresenter : BasePresenter<FamilyHomeView>() {

    override fun getViewClass(): Class<*> = FamilyHomeView::class.java

    abstract val id: String?

    abstract fun loadFamilyHome()

    abstract fun loadFamilyStatus()

    abstract fun closeGuide(guide: FamilyHomeBean.FamilyGuide)

    fun familyId() = id

    fun refresh() = loadFamilyHome()

    fun applyForFamily() = loadFamilyStatus()

    fun onGuideClick(guide: FamilyHomeBean.FamilyGuide) = closeGuide(guide)
}
