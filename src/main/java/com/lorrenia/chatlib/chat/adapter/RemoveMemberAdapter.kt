/*
 * Shows a single-image row whose click logs an event named "invite" and then calls onDismiss on
 * the ChatActionCallback. createHolder inflates the row, and bindItem attaches the click handler.
 * The handler reads nothing from the model, so every row behaves the same.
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

class RemoveMemberAdapter(private val interaction: ChatActionCallback) : d_2<RemoveMemberAdapter.RemoveMemberViewHolder, RemoveMemberAdapter.RemoveMemberModel>() {

    override fun a(viewGroup: ViewGroup): RemoveMemberViewHolder {
        return createHolder(viewGroup)
    }

    override fun a(holder: RemoveMemberViewHolder, model: RemoveMemberModel) {
        bindItem(holder, model)
    }

    private fun bindItem(holder: RemoveMemberViewHolder, model: RemoveMemberModel) {
        // The listener is attached to the image only, so taps elsewhere on the row do nothing
        // here; it is set again on each bind.
        holder.imgCover.setOnClickListener {
            EventLogger.getInstance().log("invite", null)
            interaction.onDismiss()
        }
    }

    private fun createHolder(viewGroup: ViewGroup): RemoveMemberViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val itemView = inflater.inflate(R.layout.item_family_info_remove_item, viewGroup, false)
        return RemoveMemberViewHolder(itemView)
    }

    class RemoveMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
    }

    class RemoveMemberModel(@JvmField var enabled: Boolean = false)
}
