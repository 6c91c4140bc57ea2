/*
 * Base detail presenter that declares DetailPageView as its view class and narrows getView to it,
 * returning null for any other view.
 */
package com.lorrenia.quasato.detail.presenter

abstract class DetailPagePresenter : BaseDetailPresenter() {

    override fun getViewClass(): Class<*> {
        return DetailPageView::class.java
    }

    override fun getView(): DetailPageView? {
        return super.getView() as? DetailPageView
    }
}
