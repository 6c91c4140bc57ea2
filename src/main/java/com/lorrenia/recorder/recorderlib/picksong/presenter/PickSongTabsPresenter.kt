/*
 * Base presenter for the tabs screen; it fixes the view type and leaves loadTabs to subclasses.
 */
package com.lorrenia.recorder.recorderlib.picksong.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class PickSongTabsPresenter : BasePresenter<PickSongTabsView>() {
    override fun getViewClass(): Class<*> {
        return PickSongTabsView::class.java
    }

    abstract fun loadTabs()
}
