package com.lorrenia.chatlib.chat.longpress

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.chatlib.chat.model.MessageModel

abstract class BaseLongPressCell<V : BaseLongPressCell.ContentViewHolder, M : MessageCellAdapter.MessageCellModel> :
    MessageCellAdapter<V, M>() {

    // 手指按下时的屏幕坐标，长按时回传给监听者
    private val mFingerDownPoint: Point by lazy { Point() }

    var longPressListener: LongPressListener? = null

    override fun bindModel(holder: V, model: M) {
        super.bindModel(holder, model)
        // Set on the row, so a long press on the content reaches it while a tap still goes to the
        // row's click. Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(View.OnLongClickListener { v ->
            longPressListener?.onLongPress(model as MessageModel, mFingerDownPoint, v.context)
            true
        })
        holder.itemView.setOnTouchListener(View.OnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                mFingerDownPoint.x = ev.rawX.toInt()
                mFingerDownPoint.y = ev.rawY.toInt()
            }
            // Returning false lets the event go on to click and long-click handling; this only
            // records where the finger went down.
            false
        })
    }

    abstract class ContentViewHolder(itemView: View) : MessageCellAdapter.MessageCellHolder(itemView) {
        abstract val contentView: View

        private val content: View by lazy {
            contentView
        }

    }

}
