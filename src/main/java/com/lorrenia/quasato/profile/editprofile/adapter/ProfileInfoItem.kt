/*
 * Inflates and binds one row for ProfileInfoAdapter. create inflates item_profile_info without
 * attaching it to parent and leaves that to RecyclerView. ViewHolder looks up its four views once,
 * and bind fills them for each entry.
 */
package com.lorrenia.quasato.profile.editprofile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.profile.holder.ProfileRankEntry

/**
 * One education or career row of the profile editor: the school or position, the company, the
 * period, and a menu button.
 */
object ProfileInfoItem {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title_profile_info)
        val subtitle: TextView = view.findViewById(R.id.tv_subtitle_profile_info)
        val date: TextView = view.findViewById(R.id.tv_date_profile_info)
        val menu: ImageView = view.findViewById(R.id.iv_menu_profile_info)

        /**
         * Fills the name, position and period, and leaves the menu button to the adapter.
         */
        fun bind(entry: ProfileRankEntry) {
            title.text = entry.name
            subtitle.text = entry.position
            // An empty position hides the subtitle completely, with GONE rather than INVISIBLE, so
            // no blank line is left between title and date.
            subtitle.visibility = if (entry.position.isEmpty()) View.GONE else View.VISIBLE
            date.text = entry.duringTime
        }
    }

    fun create(parent: ViewGroup): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_info, parent, false))
}
