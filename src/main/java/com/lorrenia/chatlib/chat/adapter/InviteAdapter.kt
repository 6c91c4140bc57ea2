/*
 * Shows a single-image row whose click logs an "invite" event and then asks the ChatActionCallback
 * to delete or forward, depending on the bound model's enabled flag. createHolder only inflates
 * the row, and bindItem attaches the click behaviour.
 */
package com.lorrenia.chatlib.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.message.ChatActionCallback
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.binding.bindView

class InviteAdapter(private val interaction: ChatActionCallback) : d_2<InviteAdapter.InviteViewHolder, InviteAdapter.InviteModel>() {

    override fun a(viewGroup: ViewGroup): InviteViewHolder {
        return createHolder(viewGroup)
    }

    override fun a(holder: InviteViewHolder, model: InviteModel) {
        bindItem(holder, model)
    }

    private fun bindItem(holder: InviteViewHolder, model: InviteModel) {
        // The listener goes on the image rather than the whole row and is set again on every bind
        // so it sees the current model: enabled true calls onDelete, and false calls onForward.
        holder.imgCover.setOnClickListener {
            EventLogger.getInstance().log("invite", null)
            if (model.enabled) {
                interaction.onDelete()
            } else {
                interaction.onForward()
            }
        }

    }

    private fun createHolder(viewGroup: ViewGroup): InviteViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val itemView = inflater.inflate(R.layout.item_family_info_invite_item, viewGroup, false)
        return InviteViewHolder(itemView)
    }

    class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
    }

    /**
     * enabled defaults to false, so a model built without arguments routes clicks to onForward.
     */
    class InviteModel(@JvmField var enabled: Boolean = false)

}
