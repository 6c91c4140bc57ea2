/*
 * Binds the framework presenter to HeaderView subtypes and reports HeaderView as its view class.
 */
package com.lorrenia.quasato.detail.presenter.base

abstract class HeaderPresenter<V : HeaderView> : com.lorrenia.framework.fragment.mvp.BasePresenter<V>() {
    override fun getViewClass(): Class<*> = HeaderView::class.java
}
