/*
 * Turns a TaskTitleBean into a list row: one override inflates item_my_level_title into a
 * TitleViewHolder, and the other passes the bean to that holder's bind, which fills the title and
 * an optional subtitle.
 */
package com.lorrenia.voicex.user.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskTitleBean

class TaskTitleDelegate : d_2<TaskTitleDelegate.TitleViewHolder, TaskTitleBean>() {

    override fun a(vh: TitleViewHolder, data: TaskTitleBean) {
        vh.bind(data)
    }

    override fun a(vp: ViewGroup): TitleViewHolder {
        // attachToRoot is false so the RecyclerView, not the inflater, attaches the row to the
        // parent.
        val view = LayoutInflater.from(vp.context).inflate(R.layout.item_my_level_title, vp, false)
        return TitleViewHolder(view)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView by bindView(R.id.title)
        private val childTitle: TextView by bindView(R.id.child_title)

        fun bind(data: TaskTitleBean) {
            title.text = data.title
            // The subtitle is only shown when it has text
            childTitle.visibility = if (TextUtils.isEmpty(data.childTile)) {
                View.GONE
            } else {
                // Text is written only on the visible branch, so a recycled row that hides the
                // subtitle keeps old, unseen text; a null childTile counts as empty too.
                childTitle.text = data.childTile
                View.VISIBLE
            }
        }
    }

}
