/*
 * Shows a time divider: the tip layout's root TextView gets the model's time string as it was
 * already formatted.
 */
package com.lorrenia.chatlib.chat.adapter.tip.time

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.quavarex.lego.d_2

/**
 * The time above messages that came after a gap.
 */
class TimeDividerCell : d_2<TimeDividerCell.Holder, TimeDividerModel>() {
    override fun a(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_chat_tip, parent, false) as TextView)

    /**
     * A null time leaves the line empty but still shown.
     */
    override fun a(holder: Holder, model: TimeDividerModel) {
        holder.text.text = model.time
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
