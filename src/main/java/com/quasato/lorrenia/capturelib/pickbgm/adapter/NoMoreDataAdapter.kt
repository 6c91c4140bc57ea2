/*
 * Renders a one-line footer row in a RecyclerView through the ItemDelegate base. The one-argument
 * a override inflates capture_no_more_data through createViewHolder. The two-argument a override
 * hands the holder and model to bind, which copies the model's text into the row.
 */
package com.quasato.lorrenia.capturelib.pickbgm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ResourceUtils

class NoMoreDataAdapter : ItemDelegate<NoMoreDataAdapter.NoMoreDataModel, NoMoreDataAdapter.NoMoreDataViewHolder>() {
    override fun a(group: ViewGroup): NoMoreDataViewHolder {
        return createViewHolder(group)
    }

    override fun a(holder: NoMoreDataViewHolder, model: NoMoreDataModel) {
        bind(holder, model)
    }

    fun createViewHolder(parent: ViewGroup): NoMoreDataViewHolder {
        return NoMoreDataViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.capture_no_more_data, parent, false))
    }

    class NoMoreDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @get:JvmName("contentView")
        private val content: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_content)
        }

        fun getContent() = content
    }

    class NoMoreDataModel {
        @JvmField
        var type: Int = 0
        @JvmField
        var text: String? = null
    }

    fun bind(holder: NoMoreDataViewHolder, model: NoMoreDataModel) {
        // A null text clears the label, so a reused row never keeps an older message.
        holder.getContent().text = model.text
    }

}
