package com.lorrenia.quasato.lofter.composer

import android.view.ViewGroup
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.base.Attachment
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder

/**
 * The items of one composer page (text, images, picture, repost ...), in the order that they show:
 * makes their views, hands each the attachment of its type and builds the post from them.
 */
class ComposerConfig {
    private val modules = mutableListOf<ComposerItemHolder<*>>()
    private var attachment: CompositeAttachment? = null

    fun addModule(module: ComposerItemHolder<*>) {
        modules.add(module)
    }

    fun getModule(type: Int): ComposerItemHolder<*>? = modules.find { it.type == type }

    /** Makes the items' views in container. */
    @Suppress("UNCHECKED_CAST")
    fun attachTo(container: ViewGroup) {
        modules.forEach {
            val module = it as ComposerItemHolder<Attachment>
            module.view = module.createView(container).also { view -> view.clear() }
        }
    }

    /** Shows [attachment]'s parts in the items; an item whose part is missing shows nothing. */
    @Suppress("UNCHECKED_CAST")
    fun setAttachment(attachment: CompositeAttachment?) {
        this.attachment = attachment
        modules.forEach {
            val module = it as ComposerItemHolder<Attachment>
            val data = attachment?.getAttachment(module.type)
            module.setData(data)
            module.view?.setData(data)
        }
    }

    /** The post as the items hold it now, under the draft ids that it was opened with. */
    fun getDraft(): CompositeAttachment = CompositeAttachment().apply {
        id = attachment?.id
        captureDraftId = attachment?.captureDraftId
        modules.forEach { module -> module.buildData()?.let { addAttachment(it) } }
    }
}
