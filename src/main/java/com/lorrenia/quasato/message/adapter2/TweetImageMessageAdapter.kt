/*
 * Shows tweet cards with a cover image. The item click is inherited from TweetMessageAdapter, and
 * it opens the model's actionUrl. A cover click is added that reports a cover click and then opens
 * the same actionUrl. The cover holds actionUrl as its plain tag and the model under key_model.
 */
package com.lorrenia.quasato.message.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.base.BaseTweetImageMessageModel
import com.lorrenia.quasato.message.util.ImageLoader
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker

/**
 * 点击封面跳转动态的消息卡片适配器（基类）
 */
open class TweetImageMessageAdapter<VH : MessageImageHolder, M : BaseTweetImageMessageModel>
    : TweetMessageAdapter<VH, M>() {

    /**
     * Replaces TweetMessageAdapter's empty-layout holder with the image layout, and the item and
     * avatar listeners are still added afterwards.
     */
    override fun newHolder(parent: ViewGroup): VH = createTweetImageHolder(parent)

    open fun createTweetImageHolder(parent: ViewGroup): VH = MessageImageHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_image, parent, false)
    ).also { holder ->
        holder.coverImg.setOnClickListener { v -> onTweetCoverClick(v) }
    } as VH

    override fun bindData(holder: VH, model: M) {
        super.bindData(holder, model)
        holder.coverImg.tag = model.actionUrl
        holder.coverImg.setTag(R.id.key_model, model)
        ImageLoader.loadCover(holder.coverImg, model.image)
    }

    /**
     * Navigation runs only when the plain tag is a String, so a null actionUrl opens nothing,
     * although the cover click is still reported.
     */
    open fun onTweetCoverClick(v: View) {
        v.getTagIfIsBaseModel()?.let { model ->
            MessageTracker.reportCoverClick(model.type)
        }
        (v.tag as? String)?.let { actionUrl ->
            MessageRouter.openActionUrl(v.context, actionUrl)
        }
    }
}
