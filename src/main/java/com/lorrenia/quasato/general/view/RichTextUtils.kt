package com.lorrenia.quasato.general.view

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils

/**
 * Puts topics ("#name") and mentions ("@name" with the user's id) into a RichEditText at its
 * cursor, each followed by a space; the "#" or "@" typed just before the cursor (which opened the
 * picker) becomes part of it.
 */
object RichTextUtils {

    /** A mention in the text: shown as "@name", sent as the user's mention markup. */
    class MentionSpan(val userId: String, val name: String) : ForegroundColorSpan(HashTagUtils.STYLE_NORMAL) {
        val text: String
            get() = "@$name"
    }

    /** A topic in the text, shown (and sent) as "#name". */
    class TopicSpan(val text: String) : ForegroundColorSpan(HashTagUtils.STYLE_NORMAL)

    @JvmStatic
    fun insertTopic(editText: EditText, topic: String) {
        val name = topic.trim().removePrefix("#").trim()
        if (name.isEmpty()) return
        insert(editText, '#', topic(name))
    }

    @JvmStatic
    fun insertMention(editText: EditText, userName: String?, userId: String) {
        insert(editText, '@', mention(userId, userName ?: ""))
    }

    /** "@name" marked as the user's mention. */
    internal fun mention(userId: String, name: String): CharSequence {
        val span = MentionSpan(userId, name)
        return SpannableString(span.text).apply { setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /** "#name" marked as a topic. */
    internal fun topic(name: String): CharSequence {
        val span = TopicSpan("#$name")
        return SpannableString(span.text).apply { setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    private fun insert(editText: EditText, trigger: Char, piece: CharSequence) {
        val editable = editText.text ?: return
        var start = Math.max(0, Math.min(editText.selectionStart, editText.selectionEnd))
        val end = Math.max(start, Math.max(editText.selectionStart, editText.selectionEnd))
        if (start > 0 && editable[start - 1] == trigger) {
            start--
        }
        editable.replace(start, end, android.text.SpannableStringBuilder(piece).append(' '))
        editText.setSelection(Math.min(editable.length, start + piece.length + 1))
    }
}
