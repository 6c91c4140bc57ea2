package com.lorrenia.chatlib.chat

import android.view.View
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.quasato.general.view.InterceptableCheckBox

/**
 * Binds the selection page's cells: a tap on a cell turns its check box, which the page refuses once the
 * selection is full, and each turn picks or drops the cell's message.
 */
object ChatCellBinder {

    /** Once a holder: the tap and the page's say over the box. */
    fun bindSelectCell(itemView: View, checkBox: InterceptableCheckBox, listener: SelectMessageCallback) {
        checkBox.setOnCheckLimitListener(object : InterceptableCheckBox.OnCheckLimitListener {
            override fun onCheckLimit(checked: Boolean): Boolean = listener.onSelectMode(checked)
        })
        itemView.setOnClickListener { checkBox.toggle() }
    }

    /** Each bind: the box shows whether the model is picked, and a turn of it picks or drops the model. */
    fun bindSelectCell(itemView: View, checkBox: InterceptableCheckBox, model: SelectMessageModel, listener: SelectMessageCallback) {
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = model.isSelected
        checkBox.setOnCheckedChangeListener { _, checked ->
            model.isSelected = checked
            listener.onSelect(model)
        }
    }
}
