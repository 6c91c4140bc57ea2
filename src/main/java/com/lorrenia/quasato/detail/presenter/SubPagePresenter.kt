/*
 * Reports SubPageView as the view class for this ContentView2-typed presenter.
 */
package com.lorrenia.quasato.detail.presenter

abstract class SubPagePresenter : ContentPresenter<ContentView2>() {
    override fun getViewClass(): Class<*> = SubPageView::class.java
}
