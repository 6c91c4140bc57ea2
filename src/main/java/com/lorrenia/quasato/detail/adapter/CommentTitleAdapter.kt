/*
 * Renders the heading row above a comment list as an ItemDelegate: it inflates a single TextView
 * row and fills it with a plural string whose form follows the comment count, picking the hot or
 * the full-list wording by the model's type.
 */
package com.lorrenia.quasato.detail.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 评论标题item
 */
class CommentTitleAdapter(private var activity: Activity? = null) :
    ItemDelegate<CommentTitleAdapter.CommentTitleModel, CommentTitleAdapter.TitleViewHolder>() {

    override fun a(viewGroup: ViewGroup): TitleViewHolder {
        return TitleViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_detail_fettle_comment_title, viewGroup, false)
        )
    }

    override fun a(viewHolder: TitleViewHolder, model: CommentTitleModel) {
        // A count of zero or below hides the heading, though its text is still set below.
        if (model.count <= 0) {
            viewHolder.title.visibility = View.GONE
        } else {
            viewHolder.title.visibility = View.VISIBLE
        }

        // Only type 0 selects the hot wording; any other value, not just 1, gets the full-list
        // wording.
        viewHolder.title.text = if (model.type == 0)
            ResourceUtils.getQuantityString(R.plurals.comment_hot_item_title, model.count)
        else
            ResourceUtils.getQuantityString(R.plurals.comment_item_title, model.count)
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView by bindView(R.id.tv_comment_title)
    }

    /**
     * As a data class, index, count and type all take part in equality.
     */
    data class CommentTitleModel(
        @JvmField var index: Int,//第几个数据项
        @JvmField var count: Int,//评论总数
        @JvmField val type: Int//0：热门，1：全部
    ) {
        companion object
    }
}
