package com.lorrenia.quasato.detail.presenter

/**
 * Presenter of an image tweet's content page: the recommend load and the follow and playback calls
 * of ContentPresenter, bound to a ContentListView.
 */
open class ContentViewPresenter : ContentPresenter2() {
    override fun getViewClass(): Class<*> = ContentListView::class.java
}
