package com.lorrenia.quasato.general.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The post composer's text field. Mentions ("@name", carrying the user's id) and topics ("#name")
 * that RichTextUtils or HashTagUtils.setHashTagTextAsync put in stand in it as marked pieces: the
 * cursor does not stop inside a mention, and a change inside one removes the whole mention; a topic
 * that is changed loses its mark and stays as typed.
 */
class RichEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val spanKeeper = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // From the end backwards, so a removed mention does not move the spans before it.
            s.getSpans(0, s.length, RichTextUtils.MentionSpan::class.java)
                .sortedByDescending { s.getSpanStart(it) }
                .forEach { span ->
                    val start = s.getSpanStart(span)
                    val end = s.getSpanEnd(span)
                    if (start >= 0 && s.subSequence(start, end).toString() != span.text) {
                        s.removeSpan(span)
                        s.delete(start, end)
                    }
                }
            s.getSpans(0, s.length, RichTextUtils.TopicSpan::class.java).forEach { span ->
                if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString() != span.text) {
                    s.removeSpan(span)
                }
            }
        }
    }

    init {
        addTextChangedListener(spanKeeper)
    }

    /** Adds the filter after those already set (a null filter changes nothing). */
    fun addInputFilter(filter: InputFilter?) {
        if (filter != null) {
            filters = filters + filter
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val text = text ?: return
        // An end inside a mention moves to the mention's end (the constructor may call this
        // before the text exists).
        val newStart = outsideMention(text, selStart)
        val newEnd = outsideMention(text, selEnd)
        if (newStart != selStart || newEnd != selEnd) {
            setSelection(newStart, newEnd)
        }
    }

    private fun outsideMention(text: Editable, index: Int): Int {
        if (index < 0) return index
        text.getSpans(index, index, RichTextUtils.MentionSpan::class.java).forEach {
            val start = text.getSpanStart(it)
            val end = text.getSpanEnd(it)
            if (index in (start + 1) until end) return end
        }
        return index
    }
}
