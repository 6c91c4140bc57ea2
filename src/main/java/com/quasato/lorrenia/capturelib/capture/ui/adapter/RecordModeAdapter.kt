/*
 * Supplies a gallery with one TextView per mode name and reports a clicked mode back through
 * listener by its index.
 */
package com.quasato.lorrenia.capturelib.capture.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.baserecord.view.viewpagergallery.adapter.BaseGalleryAdapter

/**
 * 录音模式布局适配器
 */
class RecordModeAdapter(private val context: Context,//上下文对象
                        var modes: Array<String>?,//模式名称的数组

                        private var selectedIndex: Int = 0,//默认选中的索引

                        var listener: OnModeSelectedListener? = null//模式被选中的回调
)
    : BaseGalleryAdapter() {

    //模式选中回调接口
    interface OnModeSelectedListener {
        //当模式被选中
        fun onModeSelected(position: Int)
    }

    /**
     * A recycled convertView is reused, and whatever view is supplied must be a TextView or the
     * cast throws; when modes is null the text is set to null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val convertView = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.capturelib_view_record_mode_display_item, parent, false)
        val modeDisplay = convertView as TextView
        val mode = modes?.get(position)
        modeDisplay.text = mode
        modeDisplay.tag = position
        modeDisplay.setOnClickListener {
            val modes = modes ?: return@setOnClickListener
            // -1 when the clicked text is no longer among the modes
            var index = -1
            // The index is found by matching the displayed text, not the bound position, so with
            // duplicate names the first match is reported.
            for (i in modes.indices) {
                if (modes[i] == modeDisplay.text.toString()) {
                    index = i
                    break
                }
            }
            listener?.onModeSelected(index)
        }
        return convertView
    }

    override fun getCount(): Int {
        // A null array counts as empty, so the gallery shows no items.
        return if (modes == null) 0 else modes!!.size
    }
}
