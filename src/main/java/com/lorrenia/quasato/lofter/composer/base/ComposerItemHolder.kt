package com.lorrenia.quasato.lofter.composer.base

import android.view.ViewGroup

/**
 * One item of the composer: makes its view in the composer's container, takes an attachment of
 * type T in and builds the attachment that the post sends from what the view holds.
 */
abstract class ComposerItemHolder<T : Attachment> {

    /** The item's view; null until the composer has made it. */
    var view: ComposerItemView<T>? = null

    /** The type of the attachments that this item shows. */
    abstract val type: Int

    /** Makes the item's view and adds it to parent. */
    abstract fun createView(parent: ViewGroup): ComposerItemView<T>

    /** Takes data (a draft's or a picked attachment) into the item. */
    abstract fun setData(data: T?)

    /** The attachment that the post sends. */
    abstract fun buildData(): T?
}
