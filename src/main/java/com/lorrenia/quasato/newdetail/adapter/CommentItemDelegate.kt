package com.lorrenia.quasato.newdetail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.newdetail.model.UniComment
import com.quavarex.lego.LegoComponent

/**
 * A comment row: who wrote it, its text, its likes and a more button. A tap on the row replies, on
 * the name opens the writer's profile, on the likes likes it (or undoes the like), on more opens
 * the comment's menu.
 */
class CommentItemDelegate(private val actions: CommentActions) : LegoComponent<CommentItemDelegate.Holder, UniComment>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_comment_user_name)
        val content: TextView = view.findViewById(R.id.tv_comment_content)
        val error: TextView = view.findViewById(R.id.tv_comment_error)
        val like: TextView = view.findViewById(R.id.tv_comment_like)
        val more: View = view.findViewById(R.id.tv_comment_more)
    }

    override fun a(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_detail_comment, parent, false))

    override fun a(holder: Holder, model: UniComment) {
        holder.name.text = model.commentUser?.name ?: ""
        holder.content.text = model.tempContent ?: model.comment ?: ""
        holder.error.text = model.errorMessage ?: ""
        holder.error.visibility = if (model.errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.like.text = (if (model.isLiked) "♥ " else "♡ ") + model.numLikes
        holder.itemView.setOnClickListener { actions.reply(model) }
        holder.name.setOnClickListener { actions.onUserClick(model) }
        holder.more.setOnClickListener { actions.onMoreClick(model) }
        holder.like.setOnClickListener {
            // the row shows the new state at once; the request says it to the server
            model.isLiked = !model.isLiked
            model.numLikes = maxOf(0, model.numLikes + if (model.isLiked) 1 else -1)
            holder.like.text = (if (model.isLiked) "♥ " else "♡ ") + model.numLikes
            actions.toggleLike(model)
        }
    }
}
