/*
 * Builds the heading row over the comments: one override inflates a layout whose root must be a
 * TextView, the other writes the count into it.
 */
package com.lorrenia.quasato.newdetail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.bean.CommentTitleBean
import com.quavarex.lego.LegoComponent

/**
 * The title row over the comments, with their count.
 */
class CommentTitleDelegate : LegoComponent<CommentTitleDelegate.Holder, CommentTitleBean>() {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun a(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_detail_comment_title, parent, false) as TextView)

    override fun a(holder: Holder, model: CommentTitleBean) {
        /**
         * commentCount is the format argument of message_notification_comments, so a count of 12
         * lands where that string places its number.
         */
        holder.title.text = holder.title.context.getString(R.string.message_notification_comments, model.commentCount)
    }
}
