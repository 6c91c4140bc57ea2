package com.lorrenia.recorder.recorderlib.ui.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.recorder.recorderlib.R
import com.quavarex.lego.LegoComponent

/**
 * A row of the microphone picker (MicrophoneChooseDialog's list, ModelAdapter): the model's name
 * (its model id when it has none), marked when it is the chosen one; a tap reports the row's model
 * to [listener].
 */
class MicrophoneChooseContract : LegoComponent<MicrophoneChooseContract.Holder, MicrophoneChooseContract.MicrophoneListItem>() {

    var listener: ModelListener? = null

    /** One microphone of the list: its model id, its shown name, and whether it is the chosen one. */
    class MicrophoneListItem(val model: String, val name: String?, val selected: Boolean)

    interface ModelListener {
        fun onModelSelected(model: String)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name_recorderlib_item_microphone_choose)
        val check: View = view.findViewById(R.id.iv_check_recorderlib_item_microphone_choose)
    }

    override fun a(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.recorderlib_item_microphone_choose, parent, false))

    override fun a(holder: Holder, model: MicrophoneListItem) {
        holder.name.text = if (model.name.isNullOrEmpty()) model.model else model.name
        holder.itemView.isSelected = model.selected
        holder.check.visibility = if (model.selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { listener?.onModelSelected(model.model) }
    }
}
