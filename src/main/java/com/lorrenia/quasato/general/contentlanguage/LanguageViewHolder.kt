/*
 * Looks up the row's views once per holder so binding avoids repeated searches; each view is null
 * if the layout lacks its id. item is reassigned by LanguageAdapter on every bind.
 */
package com.lorrenia.quasato.general.contentlanguage

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.R

class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView? = itemView.findViewById(R.id.item_tv)
    val englishNameView: TextView? = itemView.findViewById(R.id.item_english_tv)
    val checkBox: CheckBox? = itemView.findViewById(R.id.item_checkbox)
    val rootView: View? = itemView.findViewById(R.id.lyt_root)
    var item: LanguageItem? = null
}
