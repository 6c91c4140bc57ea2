package com.lorrenia.quasato.general.view.hashtag

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.lorrenia.framework.utils.UrlRouter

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

    private fun decode(value: String): String = value.replace("&quot;", "\"").replace("&lt;", "<")
        .replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&")
}
