/*
 * Binds the framework presenter to FooterView subtypes and reports FooterView as its view class.
 */
package com.lorrenia.quasato.detail.presenter.base

abstract class FooterPresenter<V : FooterView> : com.lorrenia.framework.fragment.mvp.BasePresenter<V>() {
    override fun getViewClass(): Class<*> = FooterView::class.java
}
