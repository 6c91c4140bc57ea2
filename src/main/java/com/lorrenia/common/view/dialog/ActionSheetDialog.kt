package com.lorrenia.common.view.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils

/**
 * A menu of actions that pops up where the finger went down (a long press on a row): one text row
 * an [ActionSheetItem]; a tap closes it and tells the listener the item's id.
 */
class ActionSheetDialog(private val activity: Activity) : Dialog(activity) {

    interface OnItemClickListener {
        fun onItemClick(v: View, itemId: Int)
    }

    private var items: List<ActionSheetItem> = emptyList()
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setItems(items: List<ActionSheetItem>) {
        this.items = items
    }

    /** Sets the rows and the menu's width in pixels; [showAt] shows it. */
    fun show(items: List<ActionSheetItem>, width: Int) {
        this.items = items
        this.width = width
    }

    fun showAt(point: Point) {
        if (activity.isFinishing) return
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        items.forEach { item ->
            list.addView(TextView(activity).apply {
                text = item.title
                setTextColor(Color.BLACK)
                textSize = 15f
                val padding = ResourceUtils.dpToPx(14)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    dismiss()
                    listener?.onItemClick(it, item.id)
                }
            })
        }
        setContentView(list)
        setCanceledOnTouchOutside(true)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.TOP or Gravity.START)
            attributes = attributes.apply {
                x = point.x
                y = point.y
            }
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        show()
    }
}
