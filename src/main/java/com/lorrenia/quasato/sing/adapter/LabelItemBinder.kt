/*
 * Binds one label row: it inflates item_singers_label, sets the label's text and forwards a tap on
 * the row to the listener with that label. a(parent) and a(holder, data) only delegate to
 * createViewHolder and bind.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.SingArtistBean

class LabelItemBinder(var listener: LabelClickListener? = null) : d_2<LabelItemBinder.LabelViewHolder, LabelItemBinder.Model>() {

    data class Model(@JvmField var label: SingArtistBean.Label)

    inner class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_name)
    }

    interface LabelClickListener {
        fun onLabelClick(label: SingArtistBean.Label)
    }

    override fun a(parent: ViewGroup): LabelViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: LabelViewHolder, data: Model) {
        return bind(holder, data)
    }

    fun createViewHolder(parent: ViewGroup): LabelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_singers_label, parent, false)
        return LabelViewHolder(view)
    }

    fun bind(viewHolder: LabelViewHolder, model: Model) {
        viewHolder.nameView.text = model.label.text

        // The click handler is set on every bind, so a recycled row reports the label it now
        // shows. The listener property is read at tap time, so a null listener means the tap is
        // ignored.
        viewHolder.itemView.setOnClickListener {
            listener?.onLabelClick(model.label)
        }
    }
}
