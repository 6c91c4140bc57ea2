package com.lorrenia.quasato.general.view.hashtag

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.view.RichTextUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern

/**
 * Turns post and description text into clickable text: "#word" hashtags, mention markup
 * (<a type="at" id="..." stage_name="..."/>, shown as "@name") and hashtag markup
 * (<ht tagname="..." url="..."/>).
 */
object HashTagUtils {

    const val DEFAULT_NORMAL_COLOR = 0xFF4A90E2.toInt()
    const val DEFAULT_PRESSED_COLOR = 0xFF2F6DB5.toInt()

    /** The colour of tags at rest. */
    const val STYLE_NORMAL = DEFAULT_NORMAL_COLOR

    /** The colour of a tag while pressed. */
    const val STYLE_PRESSED = DEFAULT_PRESSED_COLOR

    /** Three or more line breaks in a row: a post keeps at most one empty line between paragraphs. */
    @JvmField
    val NEWLINES_PATTERN: Pattern = Pattern.compile("\\n{3,}")

    /** The same for text whose line breaks may be \r\n. */
    @JvmField
    val LINE_BREAK_PATTERN: Pattern = Pattern.compile("(\\r?\\n){3,}")

    private val markupRegex = "<(a|ht)\\b[^>]*?(/>|>[\\s\\S]*?</\\1>)".toRegex()
    private val attributeRegex = "(\\S+)=\"([^\"]*)\"".toRegex()
    private val hashTagRegex = "#[^\\s#@<>]+".toRegex()

    /**
     * The markup of a mention of this user, as formatText reads it.
     */
    @JvmStatic
    fun formatUserName(userId: String?, stageName: String?): String {
        val name = (stageName ?: "").replace("&", "&amp;").replace("\"", "&quot;")
            .replace("<", "&lt;").replace(">", "&gt;")
        return "<a type=\"at\" id=\"${userId ?: ""}\" stage_name=\"$name\"/>"
    }

    /**
     * The start of a reply: the mention of the user replied to, then a space.
     */
    @JvmStatic
    fun buildReplyPrefix(userId: String?, userName: String?): String = formatUserName(userId, userName) + " "

    /**
     * The text with its mentions and hashtags made clickable (null stays null).
     */
    @JvmStatic
    fun formatText(text: CharSequence?, context: Context?): CharSequence? {
        if (text == null) return null
        return parse(text, context, STYLE_NORMAL, STYLE_PRESSED)
    }

    @JvmStatic
    fun parse(text: CharSequence?, context: Context?, normalColor: Int, pressedColor: Int): CharSequence {
        val result = SpannableStringBuilder()
        if (text == null) return result
        var last = 0
        markupRegex.findAll(text).forEach { match ->
            appendHashTags(result, text.subSequence(last, match.range.first), normalColor, pressedColor)
            appendMarkup(result, match.value, normalColor, pressedColor)
            last = match.range.last + 1
        }
        appendHashTags(result, text.subSequence(last, text.length), normalColor, pressedColor)
        return result
    }

    @JvmStatic
    fun setHashTagText(text: CharSequence?, textView: TextView) {
        textView.text = formatText(text, textView.context)
        textView.movementMethod = HashTagMovement.getInstance()
    }

    private fun appendHashTags(out: SpannableStringBuilder, text: CharSequence, normalColor: Int, pressedColor: Int) {
        var last = 0
        hashTagRegex.findAll(text).forEach { match ->
            out.append(text.subSequence(last, match.range.first))
            appendSpan(out, match.value, null, normalColor, pressedColor)
            last = match.range.last + 1
        }
        out.append(text.subSequence(last, text.length))
    }

    private fun appendMarkup(out: SpannableStringBuilder, markup: String, normalColor: Int, pressedColor: Int) {
        val attrs = attributeRegex.findAll(markup).associate { it.groupValues[1] to decode(it.groupValues[2]) }
        if (markup.startsWith("<ht")) {
            val name = attrs["tagname"]
            if (!name.isNullOrEmpty()) {
                appendSpan(out, if (name.startsWith("#")) name else "#$name", attrs["url"], normalColor, pressedColor)
            }
        } else if (attrs["type"] == "at") {
            appendSpan(out, "@${attrs["stage_name"] ?: ""}", attrs["deeplink"], normalColor, pressedColor)
        }
    }

    private fun appendSpan(out: SpannableStringBuilder, text: String, url: String?, normalColor: Int, pressedColor: Int) {
        val start = out.length
        out.append(text)
        val listener = url?.let {
            object : HashtagSpan.HashtagClickListener {
                override fun onClick(widget: View, text: String) {
                    UrlRouter.openUrl(widget.context, it)
                }
            }
        }
        out.setSpan(HashtagSpan(text, listener, normalColor, pressedColor), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The composer's text as it is sent and kept in drafts: each mention written as its markup
     * (formatUserName), so the post still names the user; everything else as typed.
     */
    @JvmStatic
    fun toPlainText(text: Spanned): String {
        val out = StringBuilder()
        var last = 0
        text.getSpans(0, text.length, RichTextUtils.MentionSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
            .forEach { span ->
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                if (start >= last && text.subSequence(start, end).toString() == span.text) {
                    out.append(text, last, start).append(formatUserName(span.userId, span.name))
                    last = end
                }
            }
        return out.append(text, last, text.length).toString()
    }

    /** The other name of toPlainText. */
    @JvmStatic
    fun encodeText(text: Spanned): String = toPlainText(text)

    /**
     * Kept or published text made ready for the composer: hashtag markup becomes "#name"; mention
     * markup stays for setHashTagTextAsync.
     */
    @JvmStatic
    fun decodeText(text: String?): String? = text?.replace(markupRegex) { match ->
        if (match.value.startsWith("<ht")) {
            val name = attributeRegex.findAll(match.value)
                .firstOrNull { it.groupValues[1] == "tagname" }?.groupValues?.get(2)?.let { decode(it) }
            if (name.isNullOrEmpty()) "" else if (name.startsWith("#")) name else "#$name"
        } else {
            match.value
        }
    }

    /**
     * Sets the text into the composer's field with its mentions and topics marked (RichTextUtils'
     * marks; other markup is dropped). The text is worked out off the main thread; the field is
     * set on the main thread, then the text is emitted.
     */
    @JvmStatic
    fun setHashTagTextAsync(text: CharSequence?, editText: EditText): Observable<CharSequence> =
        Observable.fromCallable<CharSequence> { toEditorText(text ?: "") }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { editText.setText(it) }

    private fun toEditorText(text: CharSequence): CharSequence {
        val result = SpannableStringBuilder()
        var last = 0
        markupRegex.findAll(text).forEach { match ->
            appendTopics(result, text.subSequence(last, match.range.first))
            val attrs = attributeRegex.findAll(match.value).associate { it.groupValues[1] to decode(it.groupValues[2]) }
            if (match.value.startsWith("<ht")) {
                attrs["tagname"]?.removePrefix("#")?.takeIf { it.isNotEmpty() }?.let { result.append(RichTextUtils.topic(it)) }
            } else if (attrs["type"] == "at") {
                val id = attrs["id"]
                val name = attrs["stage_name"] ?: ""
                result.append(if (id.isNullOrEmpty()) "@$name" else RichTextUtils.mention(id, name))
            }
            last = match.range.last + 1
        }
        appendTopics(result, text.subSequence(last, text.length))
        return result
    }

    private fun appendTopics(out: SpannableStringBuilder, text: CharSequence) {
        var last = 0
        hashTagRegex.findAll(text).forEach { match ->
            out.append(text.subSequence(last, match.range.first)).append(RichTextUtils.topic(match.value.substring(1)))
            last = match.range.last + 1
        }
        out.append(text.subSequence(last, text.length))
    }

    private fun decode(value: String): String = value.replace("&quot;", "\"").replace("&lt;", "<")
        .replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&")
}
