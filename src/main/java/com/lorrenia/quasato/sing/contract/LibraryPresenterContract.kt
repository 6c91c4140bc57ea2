package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * Loads the song library home ([loadData]; force: again, as a pull to refresh does) and lets it go
 * ([release]).
 */
abstract class LibraryPresenterContract : BasePresenter<LibraryView>() {
    abstract fun loadData(force: Boolean = false)

    abstract fun release()

    override fun getViewClass(): Class<*> = LibraryView::class.java
}
