/*
 * Supplies the presenter for the cover page and reports its view type.
 */
package com.lorrenia.quasato.publish.edit.cover

class CoverPresenter : CoverContract.Presenter() {
    override fun getViewClass(): Class<*> {
        return CoverContract.View::class.java
    }
}
