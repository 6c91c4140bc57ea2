/*
 * Shows tweet message cards that use the empty layout. An item click first reports through the
 * base class and then opens the model's actionUrl.
 */
package com.lorrenia.quasato.message.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.base.BaseTweetMessageModel
import com.lorrenia.quasato.message.util.MessageRouter

open class TweetMessageAdapter<VH : MessageEmptyHolder, M : BaseTweetMessageModel>
    : BaseMessageAdapter<VH, M>() {

    override fun newHolder(parent: ViewGroup): VH =
        MessageEmptyHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false)
        ) as VH

    override fun onItemClick(v: View) {
        // The call to super comes first so the click is reported before the app navigates away.
        super.onItemClick(v)
        v.getTagIfIsBaseModel()?.let { model ->
            val url = (model as BaseTweetMessageModel).actionUrl
            MessageRouter.openActionUrl(v.context, url)
        }
    }
}
