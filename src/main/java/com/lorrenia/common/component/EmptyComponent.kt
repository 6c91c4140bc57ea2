/*
 * Builds the empty-list row from the shared no-content layout. The holder looks up the message
 * view once, and binding shows the model's message or the common empty string.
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
 * The row of a list that turned out empty: the empty picture and [Model.message].
 */
class EmptyComponent : d_2<EmptyComponent.ViewHolder, EmptyComponent.Model>() {

    class Model(@JvmField val message: String?)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val message: TextView = itemView.findViewById(R.id.tv_no_content)
    }

    override fun a(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.common_no_content, parent, false)
        // The layout's refresh button is hidden with GONE so it takes no space.
        view.findViewById<View>(R.id.btn_refresh).visibility = View.GONE
        return ViewHolder(view)
    }

    override fun a(holder: ViewHolder, model: Model) {
        // A null message falls back to the common empty message resource.
        holder.message.text = model.message ?: holder.itemView.context.getString(R.string.common_empty_message)
    }
}
