/*
 * Binds the framework presenter to views bounded by BaseView and reports BaseView as its view
 * class.
 */
package com.lorrenia.quasato.detail.presenter.base

abstract class BasePresenter<V : BaseView> : com.lorrenia.framework.fragment.mvp.BasePresenter<V>() {
    override fun getViewClass(): Class<*> = BaseView::class.java
}
