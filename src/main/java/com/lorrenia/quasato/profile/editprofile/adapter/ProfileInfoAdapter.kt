/*
 * Shows the profile editor's education or career entries, binding each row through
 * ProfileInfoItem. setData replaces the whole list and redraws every row. A tap on a row's menu
 * button passes that row's holder to the listener.
 */
package com.lorrenia.quasato.profile.editprofile.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.profile.holder.ProfileRankEntry

/**
 * The education or career rows of the profile editor; a row's menu button reports its holder.
 */
class ProfileInfoAdapter : RecyclerView.Adapter<ProfileInfoItem.ViewHolder>() {

    fun interface OnItemMenuClickListener {
        fun onItemMenuClick(holder: ProfileInfoItem.ViewHolder)
    }

    private val items = ArrayList<ProfileRankEntry>()
    private var listener: OnItemMenuClickListener? = null

    fun setData(data: List<Any>) {
        items.clear()
        // Keeps only ProfileRankEntry elements. For example, [entry, "x", entry] becomes two rows,
        // and an all-other list leaves the adapter empty.
        data.filterIsInstanceTo(items)
        notifyDataSetChanged()
    }

    fun setOnItemMenuClickListener(listener: OnItemMenuClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileInfoItem.ViewHolder {
        val holder = ProfileInfoItem.create(parent)
        // The listener is read at click time, so setting or clearing it later also applies to
        // existing holders. The receiver gets the holder and can ask it for its position.
        holder.menu.setOnClickListener { listener?.onItemMenuClick(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: ProfileInfoItem.ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
