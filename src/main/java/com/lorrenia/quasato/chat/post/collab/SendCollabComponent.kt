/*
 * Creating the holder wires the send button once. Binding stores the current Model as that
 * button's tag, so a click reads whichever recording the row shows now, not one captured when the
 * holder was made. A click turns that recording into a chat message, returns it as the activity's
 * result and closes the activity.
 */
package com.lorrenia.quasato.chat.post.collab

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chat.ChatMessageFactory
import com.lorrenia.quasato.chat.post.SendPostAdapter.SendPostViewHolder
import com.lorrenia.quasato.general.bean.Recordings

/**
 * A collab row of the send-collab list (the post list's row: cover, song title, send); its send
 * hands the collab back to the chat as a recording. LegoFactory registers its Model and keys a
 * CollabModel by its value.
 */
class SendCollabComponent : d_2<SendPostViewHolder, SendCollabComponent.Model>() {

    override fun a(parent: ViewGroup): SendPostViewHolder {
        val holder = SendPostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_post_send, parent, false))
        // There is one listener per holder, and it finds its recording through the tag, so it
        // keeps working when the holder is reused for another row.
        holder.sendBtn.setOnClickListener { v ->
            val activity = ActivityUtils.findActivity(v.context) ?: return@setOnClickListener
            // Does nothing if no Model has been bound yet or the Model holds no recording.
            val recordings = (v.tag as? Model)?.model ?: return@setOnClickListener
            // The extra key must match the one the receiving chat reads. The bean travels as a
            // Parcelable.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("extra_message_type_recording", ChatMessageFactory.fromRecording(recordings)))
            activity.finish()
        }
        return holder
    }

    override fun a(holder: SendPostViewHolder, model: Model) {
        holder.sendBtn.tag = model
        holder.title.text = model.model?.song?.title
        // The play count and the video marker are always hidden in this list.
        holder.playCount.visibility = View.GONE
        holder.isVideoImg.visibility = View.GONE
        // Only an explicit false shows the private mark. A null is_public, recording or model
        // hides it.
        holder.ivIsPrivate.visibility = if (model.model?.recording?.is_public == false) View.VISIBLE else View.GONE
        ImageLoader2.with(holder.cover).load(model.model?.recording?.cover_image)
                .placeholder(R.drawable.song_place_holder).into(holder.cover)
    }

    class Model {
        @JvmField
        var model: Recordings? = null
    }

    class CollabModel(@JvmField var value: Any?)
}
