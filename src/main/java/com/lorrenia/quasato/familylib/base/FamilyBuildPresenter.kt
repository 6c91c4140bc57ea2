package com.lorrenia.quasato.familylib.base

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter

/** Builds a family or changes one; [mIntent] is the page's intent, which names the family being edited. */
abstract class FamilyBuildPresenter : BasePresenter<FamilyBuildView>() {
    var mIntent: Intent? = null

    override fun getViewClass(): Class<*> = FamilyBuildView::class.java

    abstract fun currentFamilyId(): String?
    abstract fun loadCreateFamilyConfirm()
    abstract fun loadFamilyBoard()
    abstract fun createFamily(name: String, slogan: String, photo: String, desc: String?)
    abstract fun modifySlogan(slogan: String, onNext: () -> Unit)
    abstract fun modifyAnnouncement(announcement: String, onNext: () -> Unit)
    abstract fun modifyCover(photo: String, onNext: () -> Unit)
    abstract fun disbandFamily()
    abstract fun exitFamily()
}
