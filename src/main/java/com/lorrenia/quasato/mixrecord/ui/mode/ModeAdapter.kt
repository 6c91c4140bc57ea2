/*
 * Gallery adapter that renders each mode name as a single-line TextView and reports taps as an
 * index into modes. The item at selectedIndex is drawn bold and white once, after which
 * selectedIndex is cleared. Other items use the white_70 colour.
 */
package com.lorrenia.quasato.mixrecord.ui.mode

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.baserecord.view.viewpagergallery.adapter.BaseGalleryAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class ModeAdapter(
    private val context: Context,
    modes: Array<String>?,
    private var selectedIndex: Int = 0,
    var listener: OnModeSelectedListener? = null
) : BaseGalleryAdapter() {
    var modes: Array<String>? = modes

    override fun getCount(): Int {
        return modes?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is given; that row must already be a TextView or the
        // cast throws.
        val view: TextView = if (convertView == null) {
            LayoutInflater.from(context).inflate(R.layout.capturelib_view_record_mode_display_item, parent, false) as TextView
        } else {
            convertView as TextView
        }

        view.setMaxLines(1)
        view.text = modes?.get(position)
        if (position == selectedIndex) {
            view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            view.setTextColor(ResourceUtils.getColor(R.color.white))
            // Setting -1 means the highlight is applied only on the first bind of that position,
            // and later binds take the else branch.
            selectedIndex = -1
        } else {
            view.setTextColor(ResourceUtils.getColor(R.color.white_70))
        }
        view.tag = position
        view.setOnClickListener {
            modes?.let { modes ->
                val v = view.text.toString()
                // Resolves the index by matching text rather than position, so with duplicate
                // names the first match wins, and a name no longer in modes gives -1.
                var index = -1
                for (i in modes.indices) {
                    if (modes[i] == v) {
                        index = i
                        break
                    }
                }
                listener?.onModeSelected(index)
            }
        }
        return view
    }

    interface OnModeSelectedListener {
        fun onModeSelected(index: Int)
    }
}
