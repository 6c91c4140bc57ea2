/*
 * Builds the post sticker list: the init block passes a StickerAdapter for the given type and then
 * a SpaceAdapter to a(...), and sticker clicks are forwarded to listener.
 */
package com.lorrenia.quasato.lofter.post.adapter

import com.quavarex.lego.c_2
import com.lorrenia.quasato.lofter.post.adapter2.SpaceAdapter
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter

class PostAdapter(private val type: Int) : c_2() {
    var listener: OnItemClickListener? = null

    init {
        a(true)
        val stickerAdapter = StickerAdapter(type)
        stickerAdapter.setOnStickerClickListener(object : StickerAdapter.OnStickerClickListener {
            override fun onStickerClick(model: StickerAdapter.StickerModel2) {
                // listener is read at click time, so it can be set after construction; while it is
                // null, clicks are dropped.
                this@PostAdapter.listener?.onModelClick(model)
            }
        })
        a(stickerAdapter)
        a(SpaceAdapter())
    }

    interface OnItemClickListener {
        fun onModelClick(model: StickerAdapter.StickerModel2)
    }
}
