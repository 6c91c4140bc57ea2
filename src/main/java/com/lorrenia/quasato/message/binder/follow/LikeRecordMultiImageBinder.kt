/*
 * Builds and fills rows for a like-record message that shows several recording covers. Tapping an
 * image sends that image's id to the listener's onRemoveMessage. bindData casts, then
 * bindLikeRecord runs the base binding and passes the holder index-matched id and cover lists.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.holder.MessageMultiImageHolder
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.LikeRecordMultiImageModel

/**
 * [com.lorrenia.quasato.message.model.follow.LikeRecordMultiImageModel] 的binder
 */
class LikeRecordMultiImageBinder(val listener: MessageActionListener?) : BaseMessageAdapter<MessageEmptyHolder, BaseModel>() {
    override fun newHolder(parent: ViewGroup): MessageMultiImageHolder {
        return MessageMultiImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_multi_image, parent, false))
            .apply {
                setImageClickListener(object : MessageMultiImageHolder.ImageClickListener {
                    override fun onImageClick(id: String) {
                        listener?.onRemoveMessage(id)
                    }
                })
            }
    }

    override fun bindData(holder: MessageEmptyHolder, model: BaseModel) {
        // The casts assume the row came from newHolder and the model is a
        // LikeRecordMultiImageModel; any other pairing throws ClassCastException.
        bindLikeRecord((holder as MessageMultiImageHolder), model as LikeRecordMultiImageModel)
    }

    fun bindLikeRecord(holder: MessageMultiImageHolder, model: LikeRecordMultiImageModel) {
        // super is the base class's bindData, not this override, so the call does not loop back.
        super.bindData(holder, model)
        // Ids come from each element's first component; both lists are null when
        // recordingInfoModels is null.
        val recordingIds = model.recordingInfoModels?.map { (id) -> id }
        val recordingCoverUrls = model.recordingInfoModels?.map { it.objectPic }
        holder.setImages(recordingIds, recordingCoverUrls)
    }
}
