/*
 * Binds language entries to list rows and turns taps into selection callbacks. bindItem fills
 * texts, checkbox and colors from a LanguageItem, then installs a click handler driven by shared
 * state from setSelectedLimit and setSelectedCodes. With multiple selection enabled in
 * AppPreferences and a limit other than 2, rows toggle their own item and report through
 * onLanguageChecked; otherwise taps report the row position through onPositionClick.
 */
package com.lorrenia.quasato.general.contentlanguage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

class LanguageAdapter(val listener: OnLanguageSelectListener?) : ItemViewBinder<LanguageItem, LanguageViewHolder>() {

    /**
     * Null until setSelectedLimit is called; only the value 2 means single selection, and any
     * other value or null leaves multi-selection possible.
     */
    private var selectedLimit: Int? = null
    /**
     * Holds the caller's list by reference and is read only by the click handler's cap of three;
     * the adapter never adds or removes codes itself.
     */
    private var selectedCodes: ArrayList<String> = arrayListOf()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LanguageViewHolder {
        return createHolder(inflater, parent)
    }

    override fun bindItem(holder: LanguageViewHolder, item: LanguageItem) {
        holder.setIsRecyclable(false)
        holder.item = item
        val nameText = item.name
        val name: CharSequence = ResourceUtils.formatText(nameText).toString()
        holder.nameView?.text = name
        // 2：单选
        if (selectedLimit != 2) {
            val text = item.englishName
            val nameEN: CharSequence = ResourceUtils.formatText(text)
            // Outside single selection the English name is wrapped, so French is shown as
            // (French).
            holder.englishNameView?.text = "($nameEN)"
        } else {
            val text = item.englishName
            val nameEN: CharSequence = ResourceUtils.formatText(text).toString()
            holder.englishNameView?.text = nameEN
        }
        holder.checkBox?.isChecked = item.selected
        if (AppPreferences.instance.isSupportMultiple && selectedLimit != 2) {
            holder.checkBox?.visibility = View.VISIBLE
            holder.checkBox?.setBackgroundResource(com.lorrenia.quasato.user.R.drawable.language_multi_select_checkbox_selector)
        } else {
            // Without a visible checkbox the selected state shows only through the text colors
            // below.
            holder.checkBox?.visibility = View.GONE
            if (item.selected) {
                holder.nameView?.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
                holder.englishNameView?.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            } else {
                holder.nameView?.setTextColor(ResourceUtils.getColor(R.color.common_text_color_4c))
                holder.englishNameView?.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
            }
        }
        holder.rootView?.setOnClickListener {
            if (AppPreferences.instance.isSupportMultiple && selectedLimit != 2) {
                // Toggling is allowed while fewer than three codes are selected, or when this
                // item's code is already among them so it can be unchecked; with three selected,
                // tapping a fourth only shows the toast.
                if (selectedCodes.size < 3 || selectedCodes.contains(item.code)) {
                    item.selected = !item.selected
                    holder.checkBox?.isChecked = item.selected
                    listener?.onLanguageChecked(item.selected, item.code)
                } else {
                    showToastResId(com.lorrenia.quasato.user.R.string.user_content_language_toast)
                }
            } else {
                // item.selected is left unchanged here, so new colors appear only after the
                // listener updates the items and the list rebinds.
                holder.checkBox?.isChecked = true
                listener?.onPositionClick(holder.adapterPosition)
            }
        }
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): LanguageViewHolder {
        // Inflates from the parent's context without attaching, since RecyclerView adds the row
        // view itself.
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.content_select_language_item, parent, false)
        return LanguageViewHolder(rootView)
    }

    fun setSelectedLimit(limit: Int) {
        selectedLimit = limit
    }

    fun setSelectedCodes(selectedCodeList: ArrayList<String>) {
        selectedCodes = selectedCodeList
    }

    interface OnLanguageSelectListener {
        fun onPositionClick(position: Int)
        fun onLanguageChecked(checked: Boolean, code: String?)
    }
}
