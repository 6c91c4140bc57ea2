package com.lorrenia.quasato.lofter.composer.base

import android.view.ViewGroup

/**
 * One item of the composer: makes its view in the composer's container, takes an attachment in
 * and builds the attachment that the post sends from what the view holds.
 */
abstract class ComposerItemHolder {

    private var view: ComposerItemView<*>? = null

    /** Makes the item's view and adds it to parent. */
    abstract fun createViewHolder(parent: ViewGroup): ComposerItemView<*>

    /** Takes model (a draft's or a picked attachment) into the item. */
    abstract fun bindModel(model: Attachment)

    /** The attachment that the post sends. */
    abstract fun getModel(): Attachment?

    abstract fun getViewType(): Int

    /** The item's view; null until [createView] has run. */
    fun getView(): ComposerItemView<*>? = view

    /** Makes the item's view in parent once, sets it up and keeps it. */
    fun createView(parent: ViewGroup): ComposerItemView<*> {
        return view ?: createViewHolder(parent).also {
            view = it
            it.setupRecyclerView()
        }
    }
}
