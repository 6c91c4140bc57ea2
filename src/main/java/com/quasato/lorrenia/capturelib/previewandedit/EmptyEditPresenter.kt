/*
 * Presenter with no operations of its own, bound to EmptyEditView through getViewClass.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class EmptyEditPresenter : BasePresenter<EmptyEditView>() {

    override fun getViewClass(): Class<*>? {
        return EmptyEditView::class.java
    }

}
