/*
 * Shows a FreeGiftModel as a row inflated from the nothing layout. Taps on the row and on its
 * avatar do nothing.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.system.FreeGiftModel

class FreeGiftEmptyDelegate : BaseMessageAdapter<MessageEmptyHolder, FreeGiftModel>() {
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false)
        return MessageEmptyHolder(view)
    }

    /**
     * Both click handlers are empty, so this row reacts to no taps.
     */
    override fun onItemClick(v: View) {

    }

    override fun onAvatarClick(v: View) {

    }
}
