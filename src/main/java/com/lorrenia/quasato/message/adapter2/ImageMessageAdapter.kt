/*
 * Adds a cover image to message cards. Binding stores the recording id as the cover's plain tag
 * and the model under key_model. A cover click reports the model type and then opens the
 * recording, and each step runs only when its own tag has the expected type.
 */
package com.lorrenia.quasato.message.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.base.ImageModel
import com.lorrenia.quasato.message.util.ImageLoader
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker

abstract class ImageMessageAdapter<VH : MessageImageHolder, M : ImageModel> :
    BaseMessageAdapter<VH, M>() {

    override fun newHolder(parent: ViewGroup): VH = createImageHolder(parent)

    /**
     * This holder is still returned through createHolderWithListeners, so it also gets the item
     * and avatar listeners.
     */
    open fun createImageHolder(parent: ViewGroup): VH = MessageImageHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_image, parent, false)
    ).also { holder ->
        holder.coverImg.setOnClickListener { v -> onCoverClick(v) }
    } as VH

    override fun bindData(holder: VH, model: M) {
        // The call to super sets the item and avatar tags, the content text and the avatar first.
        super.bindData(holder, model)
        // The plain tag and the keyed tag are separate slots. If recordingId is null or not a
        // String, a click opens nothing.
        holder.coverImg.tag = model.recordingId
        holder.coverImg.setTag(R.id.key_model, model)
        ImageLoader.loadCover(holder.coverImg, model.recordingCover)
    }

    open fun onCoverClick(v: View) {
        v.getTagIfIsBaseModel()?.let { model ->
            MessageTracker.reportCoverClick(model.type)
        }
        (v.tag as? String)?.let { recordingId ->
            MessageRouter.openRecording(v.context, recordingId)
        }
    }
}
