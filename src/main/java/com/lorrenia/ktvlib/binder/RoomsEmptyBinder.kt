package com.lorrenia.ktvlib.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.EmptyBean

/**
 * The row of a user's rooms list that has no rooms of its kind: the tip of why (none when the
 * tip is empty).
 */
class RoomsEmptyBinder : ItemViewBinder<EmptyBean, RoomsEmptyBinder.EmptyViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
        return EmptyViewHolder(inflater.inflate(R.layout.item_rooms_empty, parent, false))
    }

    override fun bindItem(holder: EmptyViewHolder, item: EmptyBean) {
        holder.tip.text = item.tip
        holder.tip.visibility = if (item.tip.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tip: TextView = view.findViewById(R.id.tv_tip)
    }
}
