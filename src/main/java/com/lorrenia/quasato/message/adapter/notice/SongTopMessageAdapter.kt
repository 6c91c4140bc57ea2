/*
 * Binds song-top system messages to the image row so that tapping either the whole row or its
 * cover opens the same target. bindData puts the tag built by MessageRouter.buildSongTag from
 * recordingName and songId on both views. Both click handlers pass that tag to onOpenProfile when
 * it is a String.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.system.SystemEnterSongTopModel

/**
 * Song Top
 */
class SongTopMessageAdapter(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, SystemEnterSongTopModel>() {
    override fun onAvatarClick(v: View) = Unit

    override fun bindData(holder: MessageImageHolder, model: SystemEnterSongTopModel) {
        super.bindData(holder, model)
        holder.itemView.tag = MessageRouter.buildSongTag(model.recordingName, model.songId)
        // The cover needs its own copy of the tag because onCoverClick reads the tag of the
        // clicked view, not of the row.
        holder.coverImg.tag = MessageRouter.buildSongTag(model.recordingName, model.songId)
    }

    /**
     * Unlike onItemClick, this does not call the superclass. It reports the model's type to
     * MessageTracker when getTagIfIsBaseModel returns a model, then opens the String tag.
     */
    override fun onCoverClick(v: View) {
        v.getTagIfIsBaseModel()?.let {
            MessageTracker.report(it.type)
        }
        val action = v.tag
        if (action is String) {
            listener?.onOpenProfile(action)
        }
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val action = v.tag
        if (action is String) {
            listener?.onOpenProfile(action)
        }
    }
}
