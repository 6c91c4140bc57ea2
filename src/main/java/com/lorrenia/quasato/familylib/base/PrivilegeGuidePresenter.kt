package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** The privilege guide shows the beans that the home hands it, so it loads nothing of its own. */
open class PrivilegeGuidePresenter : BasePresenter<PrivilegeGuideView>() {
    override fun getViewClass(): Class<*> = PrivilegeGuideView::class.java
}
