/*
 * Writes the current text length into a hint label through a string resource and switches the
 * label colour once the text is longer than 200 characters.
 */
package com.lorrenia.quasato.reported

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class DesHintWatcher(private val hintView: TextView) : TextWatcher {

	private val maxLength = 200

	override fun afterTextChanged(editable: Editable?) {}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
		val length = s?.length ?: 0
		hintView.text = ResourceUtils.getString(R.string.report_des_hint, length.toString())
		// A length of exactly 200 keeps the normal colour; 201 or more switches to the highlight
		// colour.
		if (length > maxLength) {
			hintView.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
		} else {
			hintView.setTextColor(ResourceUtils.getColor(R.color.text_color8))
		}
	}
}
