/*
 * A RecyclerView adapter that shows a list of integers as selectable rows. Tapping a row passes
 * that row's integer to the OnValueSelectedListener 200 milliseconds after the tap.
 */
package com.lorrenia.ktvlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R

/**
 * K歌设置选择器
 *
 */
class TurntableSettingAdapter(private val context: Context, val data: List<Int>, val listener: OnValueSelectedListener) : RecyclerView.Adapter<TurntableSettingAdapter.ValueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueViewHolder {
        return ValueViewHolder(LayoutInflater.from(context).inflate(R.layout.item_turntable_setting_selector, parent, false))
    }

    override fun onBindViewHolder(holder: ValueViewHolder, position: Int) {
        holder.tvValue.text = "${data[position]}"
        // The click lambda keeps the position from bind time. After the 200 ms delay posted on the
        // row's view, it reads data at that position.
        holder.itemView.setOnClickListener {
            holder.itemView.postDelayed({
                listener.onValueSelected(data[position])
            }, 200)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up on first access rather than in the constructor.
         */
        val tvValue by lazy { view.findViewById<TextView>(R.id.selector_value) }
    }

    interface OnValueSelectedListener {
        fun onValueSelected(value: Int)
    }
}
