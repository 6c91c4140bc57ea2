package com.lorrenia.quasato.familylib.base

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter

/** A presenter of the title rules page, handed the page's intent before its first load. */
abstract class AnnouncementPresenter<V : AnnouncementView> : BasePresenter<V>() {
    override fun getViewClass(): Class<*> = AnnouncementView::class.java

    fun readIntentExtras(intent: Intent?) = setIntent(intent)
}
