package com.lorrenia.common.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/**
 * A small menu of text items that drops down from a view; a tap on an item goes to the item click
 * listener (which closes the menu with [dismiss]).
 */
class ListPopupMenu(private val context: Context, private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {

    /** One item of the menu: its text. */
    class ItemAdapter(val text: String?) {
        override fun toString(): String = text ?: ""
    }

    private val items = ArrayList<ItemAdapter>()
    private var listener: AdapterView.OnItemClickListener? = null
    private var popup: ListPopupWindow? = null

    fun addItem(item: ItemAdapter) {
        items.add(item)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        this.listener = listener
        popup?.setOnItemClickListener(listener)
    }

    fun show(anchor: View) {
        val window = popup ?: ListPopupWindow(context).also { popup = it }
        window.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
        window.width = width
        window.anchorView = anchor
        window.isModal = true
        window.setOnItemClickListener(listener)
        window.show()
    }

    fun dismiss() {
        popup?.dismiss()
    }
}
