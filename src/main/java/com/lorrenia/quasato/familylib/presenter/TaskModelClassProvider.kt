/*
 * Binds the base presenter to the plain MvpView type through getViewClass and adds nothing else;
 * because it is open, it can serve as a parent class.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

open class TaskModelClassProvider : BasePresenter<MvpView>() {
    override fun getViewClass(): Class<MvpView> {
        return MvpView::class.java
    }
}
