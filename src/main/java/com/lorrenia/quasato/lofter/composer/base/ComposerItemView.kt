package com.lorrenia.quasato.lofter.composer.base

/**
 * The view of one composer item, showing an attachment of type T.
 */
interface ComposerItemView<T : Attachment> {

    /** Sets the view's list up; called once, when its holder has made it. */
    fun setupRecyclerView()

    /** Shows model; null shows nothing. */
    fun setData(model: T?)
}
