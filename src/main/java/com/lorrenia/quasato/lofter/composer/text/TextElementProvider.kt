/*
 * Gives the composer one entry point to a TextElementView. createView creates and attaches the
 * view, the helper methods forward to it, and buildData turns its current spanned text into a
 * plain TextData. Each forwarding call casts the holder's view and does nothing when that view is
 * null.
 */
package com.lorrenia.quasato.lofter.composer.text

import android.text.InputFilter
import android.text.TextWatcher
import android.view.ViewGroup
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder

class TextElementProvider : ComposerItemHolder<TextData>() {
    override val type: Int
        get() = 1

    override fun createView(viewGroup: ViewGroup): TextElementView {
        return TextElementView(viewGroup.context).apply {
            viewGroup.addView(this)
        }
    }

    override fun setData(data: TextData?) {
    }

    fun setFilter(filter: InputFilter?) {
        (view as TextElementView?)?.setFilters(filter)
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        (view as TextElementView?)?.addTextWatcher(textWatcher)
    }

    /**
     * The view shows the keyboard 300 ms later through a delayed post, not at once.
     */
    fun requestFocus() {
        (view as TextElementView?)?.requestFocusDelayed(300)
    }

    fun setMinHeight(height: Int) {
        (view as TextElementView?)?.setMinTextViewHeight(height)
    }

    fun appendText(input: String) {
        (view as TextElementView?)?.appendText(input)
    }

    fun insertTopic(topicContent: String) {
        (view as TextElementView?)?.insertTopic(topicContent)
    }

    fun insertMention(userId: String, userName: String) {
        (view as TextElementView?)?.insertMention(userId, userName)
    }

    /**
     * Blank or missing text gives TextData(""). Otherwise hashtag spans are flattened to plain
     * text, and each match of NEWLINES_PATTERN is replaced by exactly two line breaks. No hint is
     * carried into the result.
     */
    override fun buildData(): TextData {
        val span = (view as TextElementView?)?.getSpannableText()
        if (span == null || span.isBlank()) {
            return TextData("")
        }
        var plain = HashTagUtils.toPlainText(span)
        val matcher = HashTagUtils.NEWLINES_PATTERN.matcher(plain)
        if (matcher.find()) {
            plain = matcher.replaceAll("\n\n")
        }
        return TextData(plain)
    }
}
