/*
 * Binds the framework presenter to ListView subtypes and reports ListView as its view class.
 */
package com.lorrenia.quasato.detail.presenter.base

abstract class ListPresenter<V : ListView> : com.lorrenia.framework.fragment.mvp.BasePresenter<V>() {
    override fun getViewClass(): Class<*> = ListView::class.java
}
