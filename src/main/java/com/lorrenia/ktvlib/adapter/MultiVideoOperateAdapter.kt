/*
 * A RecyclerView adapter that shows a list of OperateItem rows with their showInfo text and
 * reports the row's operateType to an OnOperateListener when a row is tapped. The listener is
 * captured by each view holder when it is created. A listener set after holders exist therefore
 * does not reach those holders. Binding copies the type into the holder and hides the divider on
 * the last row.
 */
package com.lorrenia.ktvlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.view.dialog.MultiOperateDialog.OnOperateListener
import com.lorrenia.ktvlib.view.dialog.MultiOperateDialog.OperateItem

class MultiVideoOperateAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<OperateItem>? = ArrayList()
    private var clickListener: OnOperateListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_multi_video_operate_item, parent, false)
        return OperateViewHolder(v, clickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val operateViewHolder = holder as OperateViewHolder
        // If items is null the type falls back to 5, the same value a new holder starts with.
        operateViewHolder.operateType = items?.get(position)?.operateType ?: 5
        operateViewHolder.textView.text = items?.get(position)?.showInfo
        val size = items?.size ?: 1
        // Only the final row hides its divider. Because holders are recycled, the else branch
        // restores the divider on a holder that was last before.
        if (position == size - 1) {
            operateViewHolder.divider.visibility = View.GONE
        } else {
            operateViewHolder.divider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    class OperateViewHolder(view: View, clickListener: OnOperateListener?) : RecyclerView.ViewHolder(view) {

        var textView: TextView = view.findViewById(R.id.multi_video_operate_item_text)
            private set
        var divider: View = view.findViewById(R.id.multi_video_operate_item_divider_v)
            private set
        /**
         * The type is rewritten on every bind, and the click handler reads it at click time, so a
         * recycled holder reports its current row.
         */
        var operateType = 5

        init {
            view.setOnClickListener {
                clickListener?.onOperateSelected(operateType)
            }
        }
    }

    /**
     * The whole list is replaced by reference, and every row is redrawn.
     */
    fun setItems(list: List<OperateItem>) {
        items = list
        notifyDataSetChanged()

    }

    fun setClickListener(listener: OnOperateListener) {
        clickListener = listener
    }
}
