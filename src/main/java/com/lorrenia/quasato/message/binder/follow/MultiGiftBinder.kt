/*
 * Builds and fills rows for a message that bundles gifts with recording covers. bindData casts to
 * the concrete holder and model, then bindMultiGift runs the base binding and stores the first
 * user's id on the avatar view. It also hands the gift models to the gift container and passes
 * index-matched recording ids and covers to the holder. onAvatarClick reads the stored id back to
 * open a profile.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.holder.MessageMultiGiftHolder
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.MultiGiftModel

/**
 * [com.lorrenia.quasato.message.model.follow.MultiGiftModel] 的binder
 */
class MultiGiftBinder() : BaseMessageAdapter<MessageEmptyHolder, BaseModel>() {
    override fun newHolder(parent: ViewGroup): MessageMultiGiftHolder {
        return MessageMultiGiftHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_multi_gift, parent, false))
    }

    override fun bindData(holder: MessageEmptyHolder, model: BaseModel) {
        bindMultiGift((holder as MessageMultiGiftHolder), (model as MultiGiftModel))
    }

    fun bindMultiGift(holder: MessageMultiGiftHolder, model: MultiGiftModel) {
        super.bindData(holder, model)
        // This is assigned even when null, so a recycled row drops an id left from an earlier
        // bind.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.messageGiftContainer.giftInfoModels = model.giftInfoModels
        val recordingIds = model.recordingInfoModels?.map { it.objectId }
        val recordingCoverUrls = model.recordingInfoModels?.map { it.objectPic }
        holder.setImages(recordingIds, recordingCoverUrls)
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
