package com.lorrenia.recorder.recorderlib.ui.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.recorder.recorderlib.R
import com.quavarex.lego.LegoComponent

/**
 * A sentence of the repair-by-sentences list (ToggleAdapter): its words, ticked when it is repaired,
 * marked while it plays; a tick changed is reported to [listener] with the row's position.
 */
class CorrectSentenceList : LegoComponent<CorrectSentenceList.Holder, CorrectSentenceList.CorrectSentenceItem>() {

    var listener: SentenceToggleCallback? = null

    /** index: the sentence's place in the list; checked: it is repaired; isCurrent: it plays now. */
    class CorrectSentenceItem(val index: Int, val text: String, var checked: Boolean, var isCurrent: Boolean)

    interface SentenceToggleCallback {
        fun onSentenceToggled(position: Int, checked: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tv_text_recorderlib_item_correct_sentence)
        val check: CheckBox = view.findViewById(R.id.cb_check_recorderlib_item_correct_sentence)
    }

    override fun a(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.recorderlib_item_correct_sentence, parent, false))

    override fun a(holder: Holder, model: CorrectSentenceItem) {
        holder.text.text = model.text
        holder.itemView.isSelected = model.isCurrent
        holder.check.isChecked = model.checked
        holder.check.setOnClickListener { listener?.onSentenceToggled(holder.adapterPosition, holder.check.isChecked) }
    }
}
