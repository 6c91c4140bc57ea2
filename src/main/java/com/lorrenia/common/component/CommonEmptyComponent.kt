/*
 * Builds the empty-list row. The first a override inflates the shared no-content layout and wraps
 * it in a holder that looks up the message view once. The second a override then fills that view,
 * falling back to the common string resource when the model's message is null.
 */
package com.lorrenia.common.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.R
import com.quavarex.lego.d_2

/**
 * The row that stands for an empty list: the empty picture and [Model.message] (the common empty message
 * where none is given).
 */
class CommonEmptyComponent : d_2<CommonEmptyComponent.CommonEmptyViewHolder, CommonEmptyComponent.Model>() {

    class Model(@JvmField val message: String? = null) {
        /**
         * Every Model carries this same fixed id, whatever its message.
         */
        @JvmField
        val id: String = "common_empty"
    }

    class CommonEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val message: TextView = itemView.findViewById(R.id.tv_no_content)
    }

    override fun a(parent: ViewGroup): CommonEmptyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.common_no_content, parent, false)
        // The shared layout has a refresh button, and GONE keeps it from taking any space in this
        // row.
        view.findViewById<View>(R.id.btn_refresh).visibility = View.GONE
        return CommonEmptyViewHolder(view)
    }

    override fun a(holder: CommonEmptyViewHolder, model: Model) {
        holder.message.text = model.message ?: holder.itemView.context.getString(R.string.common_empty_message)
    }
}
