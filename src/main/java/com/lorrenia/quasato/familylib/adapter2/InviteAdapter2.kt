/*
 * Shows a single-image button row. Tapping the image logs an "invite" event and then calls
 * InviteListener.onInvite. The a overrides delegate to createRemoveHolder and bindRemove. The
 * RemoveModel passed in is not read while binding, so every row behaves the same way.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

/**
 * 移出按钮
 */
class InviteAdapter2(private val listener: InviteListener?) : d_2<InviteAdapter2.RemoveViewHolder, InviteAdapter2.RemoveModel>() {
    override fun a(parent: ViewGroup): RemoveViewHolder {
        return createRemoveHolder(parent)
    }

    override fun a(holder: RemoveViewHolder, model: RemoveModel) {
        bindRemove(holder, model)
    }

    private fun bindRemove(holder: RemoveViewHolder, model: RemoveModel) {
        holder.imgCover.setOnClickListener {
            // The event is logged before the listener call, so it is recorded even when listener
            // is null.
            EventLogger.getInstance().log("invite", null)
            listener?.onInvite()
        }
    }

    private fun createRemoveHolder(parent: ViewGroup): RemoveViewHolder {
        return RemoveViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_info_remove_item, parent, false))
    }


    class RemoveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
    }

    class RemoveModel(var enabled: Boolean = false)

    interface InviteListener {
        fun onInvite()
    }
}
