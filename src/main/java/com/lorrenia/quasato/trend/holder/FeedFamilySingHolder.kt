/*
 * Row holder that inflates item_feed_family_sing from the parent's context without attaching it,
 * and exposes the avatar, title and description views that a caller fills.
 */
package com.lorrenia.quasato.trend.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.quasato.R

class FeedFamilySingHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_family_sing,parent,false)) {

    /**
     * Each read of these properties runs findViewById again; no view is cached in a field.
     */
    val ivAvatar : ImageView
    get() = itemView.findViewById(R.id.iv_avatar)

    val tvTitle : TextView
    get() = itemView.findViewById(R.id.tv_title)

    val tvDesc : TextView
    get() = itemView.findViewById(R.id.tv_desc)
}
