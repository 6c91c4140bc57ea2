/*
 * Binds one row of a language picker list and turns taps on it into selection changes reported
 * through LanguageListener. The create override inflates the row and wires the card's click to
 * toggleSelection. The bind override stores the model on the holder and fills the image, names,
 * check state and accessibility text. Both paths read AppPreferences.instance.isSupportMultiple.
 * Single mode picks one language per tap, while multi mode flips the row's selected flag under a
 * cap of three codes held in selectedCodes.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.quavarex.lego.d_2
import com.lorrenia.common.view.click.ClickHelper
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

/**
 * Language picker row. AppPreferences.isSupportMultiple chooses single-select or multi-select
 * behaviour.
 */
class LanguageBinder(private val listener: LanguageListener) : d_2<LanguageBinder.LanguageHolder2, LanguageBinder.LanguageModel>() {
    /**
     * Codes counted against the three-language cap. toggleSelection only reads this list, so its
     * contents change only when setSelectedCodes passes a new list or the holder of the shared
     * list edits it.
     */
    private var selectedCodes = ArrayList<String>()

    override fun a(parent: ViewGroup): LanguageHolder2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_item_nux_language, parent, false)
        val holder = LanguageHolder2(view)
        // The click reads holder.model at tap time, so after a recycled holder is rebound a tap
        // acts on the model bound last.
        ClickHelper.of(holder.lytLanguage).setOnClickListener(View.OnClickListener {
            toggleSelection(holder)

        })
        return holder
    }

    /**
     * In single mode the tapped row is always shown as chosen and is never unchecked, and
     * model.selected is left unchanged. Only this row's views change; other rows are not touched
     * here.
     */
    private fun toggleSelection(holder: LanguageHolder2) {
        if (!AppPreferences.instance.isSupportMultiple) {
            holder.itemCheckbox.isChecked = true
            holder.selectedView.visibility = View.VISIBLE
            // Stores the display name without its bracketed part: "Name (Region)" becomes "Name "
            // with the trailing space kept, and a name with no "(" is stored whole.
            holder.model.name?.let {
                AppPreferences.settingContentLanguageShowName = it.substringBefore("(", it)
            }
            listener.onSingleLanguageSelected(holder.model.code)
            return
        }
        // At most three languages can be selected at once
        if (selectedCodes.size >= 3 && !selectedCodes.contains(holder.model.code)) {
            // Example: with selectedCodes holding "en", "fr" and "de", tapping "es" lands here and
            // nothing changes, while tapping "fr" skips this branch and toggles it off.
            showToast(R.string.user_content_language_toast)
            return
        } else {
            // Flips the model itself, so the new state survives rebinding. The listener then gets
            // added=true when the row became selected and false when it was cleared.
            holder.model.selected = !holder.model.selected
            // !selected.not() is simply selected, so the checkbox mirrors the model.
            holder.itemCheckbox.isChecked = !holder.model.selected.not()
            if (holder.model.selected) {
                holder.selectedView.visibility = View.VISIBLE
            } else {
                holder.selectedView.visibility = View.GONE
            }
            listener.onLanguageToggled(holder.model.selected, holder.model.code, holder.model.name)
        }

    }

    /**
     * Every check and highlight view is set from model.selected, so a recycled holder shows this
     * row's state rather than the previous row's.
     */
    override fun a(holder: LanguageHolder2, model: LanguageModel) {
        holder.model = model
        // The image loads only when code is non-null. It comes from imageUrl, cross-fades in and
        // is requested at IMMEDIATE priority.
        model.code?.let {
            ImageLoader2.with(holder.imgLanguage)
                .load(model.imageUrl)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .priority(Priority.IMMEDIATE)
                .into(holder.imgLanguage)
        }

        model.name?.run { holder.txtLanguage.text = ResourceUtils.safeText(this) }
        model.englishName?.run { holder.txtLanguageEnglish.text = ResourceUtils.safeText(this) }

        holder.itemCheckbox.isChecked = !holder.model.selected.not()
        if (holder.model.selected) {
            holder.selectedView.visibility = View.VISIBLE
        } else {
            holder.selectedView.visibility = View.GONE
        }
        // Single mode hides the checkbox, leaving selectedView as the only mark, while multi mode
        // gives it the multi-select selector background.
        if (!AppPreferences.instance.isSupportMultiple) {
            holder.itemCheckbox.visibility = View.GONE
        } else {
            holder.itemCheckbox.setBackgroundResource(R.drawable.language_multi_select_checkbox_selector)
        }

        // Built from the English-name view's current text, for example "nux_language_English".
        holder.itemView.contentDescription = "nux_language_" + holder.txtLanguageEnglish.text
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to that
     * list also affect the cap check.
     */
    fun setSelectedCodes(selectedCodes: ArrayList<String>){
        this.selectedCodes = selectedCodes
    }

    class LanguageHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by the bind. toggleSelection reads it, so a click before the first bind would throw
         * for an uninitialized lateinit property.
         */
        lateinit var model: LanguageModel
        val lytLanguage: CardView by bindView(R.id.lyt_language)
        val imgLanguage: ImageView by bindView(R.id.img_language)
        val txtLanguage: AppCompatTextView by bindView(R.id.txt_language)
        val txtLanguageEnglish: AppCompatTextView by bindView(R.id.txt_language_english)
        val itemCheckbox: CheckBox by bindView(R.id.item_checkbox)
        val selectedView: View by bindView(R.id.selected_status)

    }

    /**
     * selected is the only field this binder changes; defaultSelected is only compared, hashed and
     * printed here.
     */
    class LanguageModel (
        @JvmField var code: String?,
        @JvmField var name: String?,
        @JvmField var imageUrl: String?,
        @JvmField var englishName: String?,
        @JvmField var defaultSelected: Boolean?,
        @JvmField var selected: Boolean) {
        /**
         * Equality covers all six fields, including selected, so toggling a row makes it unequal
         * to a copy taken before the toggle.
         */
        override fun equals(other: Any?): Boolean = if (this === other) {
            true
        } else {
            other is LanguageModel
                    && code == other.code
                    && name == other.name
                    && imageUrl == other.imageUrl
                    && englishName == other.englishName
                    && defaultSelected == other.defaultSelected
                    && selected == other.selected
        }

        override fun hashCode(): Int {
            // Null fields hash as 0 through Kotlin's nullable hashCode, and selected adds 1 or 0.
            var result = code.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + imageUrl.hashCode()
            result = 31 * result + englishName.hashCode()
            result = 31 * result + defaultSelected.hashCode()
            result = 31 * result + if (selected) 1 else 0
            return result
        }

        override fun toString(): String {
            return "Model(code=$code, name=$name, imageUrl=$imageUrl, englishName=$englishName," +
                " defaultSelected=$defaultSelected, isSelect=$selected)"
        }
    }

    /**
     * onLanguageToggled is called only in multi mode and onSingleLanguageSelected only in single
     * mode. Both pass code as it is, null included.
     */
    interface LanguageListener {
        fun onLanguageToggled(added: Boolean, code: String?, name: String?)

        fun onSingleLanguageSelected(code: String?)
    }
}
