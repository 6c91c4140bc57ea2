/*
 * Turns text holding <a> and <ht> markup into styled, clickable spans. parse rewrites all <a>
 * elements first, then all <ht> elements, each pass through replaceWithTransform. Each transform
 * reads the element's attributes and inner text, then picks a builder by the type attribute. Every
 * builder returns a SpannableStringBuilder covered from end to end by one span. Colors, plus the
 * at and hashtag listeners, come from the ClassifyTagModel, while topic, link and text spans open
 * their URL through UrlRouter.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import androidx.collection.ArrayMap
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import com.lorrenia.quasato.general.view.hashtag.model.HashTag
import com.lorrenia.quasato.general.view.hashtag.model.LinkTag
import com.lorrenia.quasato.general.view.hashtag.model.TextTag
import com.lorrenia.quasato.general.view.hashtag.model.TopicTag

/**
 * Matches "<a" up to either the first following "</a>", searched across line breaks, or a
 * self-closing "/>".
 */
private val anchorRegex = "<a[^>]*?((>[\\s\\S]*?</a>)|(/>))".toRegex()

private val hashTagRegex =
    "<ht[^>]*?((>[\\s\\S]*?</ht>)|(/>))".toRegex()

fun parse(
    original: CharSequence?,
    tagColorConfig: ClassifyTagModel?
): SpannableStringBuilder? {
    if (original == null) return null
    var result: SpannableStringBuilder? = SpannableStringBuilder(original)
    // The presence checks look at the original text, but the replacements run on result. Spans
    // built by the anchor pass are therefore copied into the output of the hashtag pass.
    if (anchorRegex.containsMatchIn(original)) {
        result = replaceAnchorTags(result, tagColorConfig)
    }
    if (hashTagRegex.containsMatchIn(original)) {
        result = replaceHashTags(result, tagColorConfig)
    }

    return result
}

/**
 * Builds a new builder in which each match is swapped for the output of transform. The text
 * between matches is appended with ranged append, which keeps its existing spans. Example: for
 * "ab<x>cd" with a match at 2..4, "ab" is copied, the transform output follows, lastStart becomes
 * 5, and the tail step adds "cd".
 */
fun Regex.replaceWithTransform(
    input: CharSequence,
    transform: (MatchResult) -> CharSequence
): SpannableStringBuilder {
    var match = find(input) ?: return SpannableStringBuilder(input)

    val sb = SpannableStringBuilder()
    var lastStart = 0
    val length = input.length

    do {
        // 提取从上一个查询结束，到当前匹配的开始的字符串，并添加到结果中。
        val newStart = match.range.first
        sb.append(input, lastStart, newStart)
        // 对当前分组数据进行处理，并添加到结果中。
        sb.append(transform(match))

        // range.last is inclusive, so +1 starts the next slice just past the match.
        lastStart = match.range.last + 1
        match = match.next() ?: break
    } while (lastStart < length)

    // 提取剩余数据，并添加到结果中。
    if (lastStart < length) {
        sb.append(input, lastStart, length)
    }

    return sb
}

fun replaceAnchorTags(
    origin: SpannableStringBuilder?,
    tagConfig: ClassifyTagModel?
): SpannableStringBuilder? {
    if (origin == null) return null
    return anchorRegex.replaceWithTransform(origin) { result ->
        val anchor = result.value
        val attrs = parseAttributes(anchor)
        // A missing or unknown type maps to "", which removes the element from the output.
        when (attrs["type"]) {
            "topic" -> createTopicSpan(
                extractInnerText(anchor),
                attrs["id"],
                attrs["deeplink"],
                tagConfig
            )
            "text" -> {
                val text = extractInnerText(anchor)
                // A text anchor with no inner text is dropped instead of becoming an empty span.
                if (text != null) {
                    createTextSpan(
                        attrs["deeplink"],
                        text,
                        attrs["color"],
                        attrs["font-weight"]
                    )
                } else {
                    ""
                }
            }
            "link" -> createLinkSpan(attrs["href"], extractInnerText(anchor), tagConfig)
            "at" -> {
                val id = attrs["id"]
                var name = attrs["stage_name"]
                if (!name.isNullOrEmpty()) {
                    // "&amp;" is decoded last, so "&amp;lt;" becomes the literal "&lt;" rather
                    // than "<".
                    name = name!!
                        .replace("&quot;", "\"")
                        .replace("&apos;", "'")
                        .replace("&gt;", ">")
                        .replace("&lt;", "<")
                        .replace("&amp;", "&")
                }

                createAtSpan(name, id, tagConfig)
            }
            else -> ""
        }
    }
}

fun replaceHashTags(
    builder: SpannableStringBuilder?,
    tagConfig: ClassifyTagModel?
): SpannableStringBuilder? {
    if (builder == null) return null
    // Works the same way as replaceAnchorTags. Only the type "hashtag" produces a span, and any
    // other <ht> element is removed.
    return hashTagRegex.replaceWithTransform(builder) { result ->
        val span = result.value
        val attrs = parseAttributes(span)
        when (attrs["type"]) {
            "hashtag" -> createHashTagSpan(attrs["url"], attrs["tagname"], tagConfig)
            else -> ""
        }
    }
}

/**
 * A value must be non-empty and free of double quotes, so an attribute such as x="" is never read.
 */
private val attributeRegex = "(\\S+)=\"([^\"]+)\"".toRegex()

private fun parseAttributes(text: CharSequence): ArrayMap<String, String> {
    val hashMap = ArrayMap<String, String>()
    attributeRegex.findAll(text).forEach {
        // The regex has two groups, so this loop runs once with i = 1. If a key repeats, its last
        // value wins. Example: type="at" id="7" gives {type=at, id=7}.
        for (i in 1 until it.groupValues.size step 2) {
            val key = it.groupValues[i]
            val value = it.groupValues[i + 1]
            hashMap[key] = value
        }
    }
    return hashMap
}

/**
 * Captures the text from the first ">" up to the nearest "</", needing at least one character on
 * one line. For <a t="x">hi</a> it returns "hi", while a self-closed tag gives null.
 */
private val innerTextRegex = ">(.+?)</".toRegex()

private fun extractInnerText(text: CharSequence): String? {
    val result = innerTextRegex.find(text) ?: return null
    return result.destructured.toList()[0]
}

private fun createAtSpan(
    nickname: String?,
    userId: String?,
    tagColorConfig: ClassifyTagModel?
): SpannableStringBuilder {
    val tag = AtTag(nickname, userId)
    // The trailing space is part of the label and lies inside the span.
    val builder = SpannableStringBuilder("@$nickname ")
    val listener = tagColorConfig?.model
    // index becomes the normal color and spanIndex the pressed color, and both fall back to 0 when
    // the config is null. The topic, link and hashtag builders repeat this mapping.
    val normalColor = tagColorConfig?.index ?: 0
    val pressedColor = tagColorConfig?.spanIndex ?: 0
    builder.setSpan(
        AtSpan(tag, listener, normalColor, pressedColor),
        0,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}

private fun createTopicSpan(
    text: String?,
    tagId: String?,
    actionUrl: String?,
    tagColorConfig: ClassifyTagModel?
): SpannableStringBuilder {
    val tag = TopicTag(actionUrl, tagId)
    // A null text gives an empty builder, so the span covers 0..0.
    val builder = SpannableStringBuilder(text ?: "")
    val listener = object : TopicSpan.TopicClickListener {
        override fun onTopicClick(view: View, topicTag: TopicTag) {
            // Only topics carrying a deeplink are opened
            if (!topicTag.actionUrl.isNullOrEmpty()) {
                UrlRouter.openUrl(App.INSTANCE, topicTag.actionUrl)
            }
        }
    }
    val normalColor = tagColorConfig?.index ?: 0
    val pressedColor = tagColorConfig?.spanIndex ?: 0
    builder.setSpan(
        TopicSpan(tag, listener, normalColor, pressedColor),
        0,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}

private fun createLinkSpan(
    linkUrl: String?,
    linkContent: String?,
    tagColorConfig: ClassifyTagModel?
): SpannableStringBuilder {
    val tag = LinkTag(linkUrl)
    val builder = SpannableStringBuilder()
    // The icon comes first, so the link span also covers the image and its space.
    builder.append(getLinkIcon()).append(linkContent ?: "")
    val listener = object : LinkSpan.LinkClickListener {
        override fun onLinkClick(view: View, linkTag: LinkTag) {
            // Unlike a topic click, a link click opens linkUrl without checking that it is empty.
            UrlRouter.openUrl(App.INSTANCE, linkTag.linkUrl)
        }
    }
    val normalColor = tagColorConfig?.index ?: 0
    val pressedColor = tagColorConfig?.spanIndex ?: 0
    builder.setSpan(
        LinkSpan(tag, listener, normalColor, pressedColor),
        0,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}

/**
 * Link icon placed in front of a link's text; "L" is replaced by the image.
 */
private fun getLinkIcon(): SpannableString {
    val string = SpannableString("L ")
    val drawable = ResourceUtils.getDrawable(R.drawable.icon_feed_link)
    // The 12dp size is converted to pixels to give a square icon that sits on the text baseline.
    val size = DensityUtils.dpToPx(12.0f)
    drawable.setBounds(0, 0, size, size)
    string.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return string
}

private fun createHashTagSpan(
    url: String?,
    tagName: String?,
    tagColorConfig: ClassifyTagModel?
): SpannableStringBuilder {
    val tag = HashTag(tagName, url)
    val builder = SpannableStringBuilder(tagName)
    // Hashtag spans take their listener from tagColorConfig.tag, while at spans use model.
    val listener = tagColorConfig?.tag
    val normalColor = tagColorConfig?.index ?: 0
    val pressedColor = tagColorConfig?.spanIndex ?: 0
    builder.setSpan(
        HashTagSpan(tag, listener, normalColor, pressedColor),
        0,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}

private fun createTextSpan(
    actionUrl: String?,
    text: String?,
    textColor: String?,
    fontWeight: String?
): SpannableStringBuilder {
    var color = 0
    try {
        color = Color.parseColor(textColor)
    } catch (e: Exception) {
        // an unparsable color leaves 0
    }
    val tag = TextTag(text, actionUrl)
    val builder = SpannableStringBuilder(tag.text)
    // The one parsed color serves as both the normal and the pressed color. Bold applies only when
    // font-weight is exactly "bold".
    builder.setSpan(
        TextSpan(tag.actionUrl, object : TextSpan.TextClickListener {
            override fun onClick(view: View, url: String?) {
                UrlRouter.openUrl(App.INSTANCE, url)
            }
        }, color, color, "bold" == fontWeight),
        0,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}
