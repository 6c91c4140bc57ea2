/*
 * An adapter for the find-friend options. Each row is one text view showing the title, an optional
 * subtitle, the model's icon at the start and a forward arrow at the end. Tapping a row reports
 * the model's id to the listener, and the tap is dropped if no listener is set.
 */
package com.lorrenia.quasato.user.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class FindFriendAdapter : com.quavarex.lego.d<FindFriendAdapter.FindFriendViewHolder, FindFriendAdapter.FindFriendModel>() {

    var listener: FindFriendListener? = null

    override fun a(viewGroup: ViewGroup): FindFriendViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_item_type_find_friend, viewGroup, false)
        return FindFriendViewHolder(view)
    }

    override fun a(holder: FindFriendViewHolder, model: FindFriendModel) {
        // A null or empty subtitle shows the title alone; otherwise they go on two lines, so
        // "Contacts" and "12" give "Contacts\n12".
        holder.tvTitle.text = if (model.subtitle.isNullOrEmpty()) model.title else model.title + "\n" + model.subtitle
        holder.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(model.icon, null, ResourceUtils.getDrawable(R.drawable.browser_forward), null)

        holder.tvTitle.setOnClickListener {
            listener?.onItemClick(model.id)
        }
    }

    class FindFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTitle: TextView by bindView(R.id.tv_type_title)
    }

    class FindFriendModel {
        @JvmField
        var title: String = ""

        @JvmField
        var icon: Drawable? = null
        @JvmField
        var id: Int = -1

        /** A count under the title (how many friends were found there), when known. */
        @JvmField
        var subtitle: String? = null
    }

    interface FindFriendListener {
        fun onItemClick(type: Int)
    }

    companion object
}
