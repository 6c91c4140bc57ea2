/*
 * Shows one LabelBean as a clickable text row. createViewHolder inflates item_sing_artist_label
 * and finds tv_sing_label_name, and bind writes the label text and sets a click handler that
 * passes the label to LabelRowComponent.LabelRowListener.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.labels.LabelRowComponent

/**
 * 歌手标签
 */
class ArtistLabelDelegate(val listener: LabelRowComponent.LabelRowListener? = null) : d_2<RecyclerView.ViewHolder, ArtistLabelDelegate.Model>() {

    /**
     * Forwards to createViewHolder, so the holder returned here is a LabelViewHolder, which the
     * cast in the bind override depends on.
     */
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * The cast throws ClassCastException for any holder that createViewHolder did not make.
     */
    override fun a(holder: RecyclerView.ViewHolder, model: Model) {
        bind(holder as LabelViewHolder, model)
    }

    fun bind(holder: LabelViewHolder, model: Model) {
        holder.labelView.text = model.label.text
        // The label is captured at bind time and goes to onLabelSelected. With no listener the
        // click does nothing.
        holder.itemView.setOnClickListener {
            listener?.onLabelSelected(model.label)
        }
    }

    inner class LabelViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val labelView = view.findViewById<TextView>(R.id.tv_sing_label_name)
    }

    data class Model(@JvmField var label: LabelBean)

    fun createViewHolder(parent: ViewGroup): LabelViewHolder {
        /**
         * attachToRoot is false, so the parent only supplies layout params and RecyclerView
         * attaches the view itself.
         */
        return LabelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sing_artist_label, parent, false))
    }
}
