package com.lorrenia.quasato.lofter.composer.base

/**
 * The view of one composer item, showing an attachment of type T.
 */
interface ComposerItemView<T : Attachment> {

    /** Shows data; null shows nothing. */
    fun setData(data: T?)

    /** Sets the view up afresh; called once, when its holder has made it. */
    fun clear()
}
