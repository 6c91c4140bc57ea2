/*
 * Turns an HTML string into styled text and returns it through an RxJava Observable. Image sources
 * become 18dp gift icons, and text inside clickable tags gets a click span. buildClickableText
 * parses inside Observable.create, so the parsing and any blocking image load run on whichever
 * thread subscribes. While parsing, Html calls GiftIconGetter for each image and calls
 * ClickableUserTagHandler for each tag it does not handle itself. The handler matches the wrapped
 * text against the two users' nicknames and asks the provider for a span.
 */
package com.lorrenia.quasato.online.party

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ClickableSpan
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R
import io.reactivex.Observable
import org.xml.sax.XMLReader

object HtmlUserText {

    fun buildClickableText(text: String?, fromUser: UserInfo?, toUser: UserInfo?, provider: ClickableSpanProvider?): Observable<CharSequence> {
        // Emits exactly one value and then completes; a null text is parsed as an empty string.
        return Observable.create { obe ->
            val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The flags overload exists only from API 24, so older devices use the overload
                // without flags. trim drops leading and trailing whitespace from the parsed
                // result.
                Html.fromHtml(text
                        ?: "", Html.FROM_HTML_MODE_LEGACY, GiftIconGetter(), ClickableUserTagHandler(provider, fromUser, toUser)).trim()
            } else {
                Html.fromHtml(text ?: "", GiftIconGetter(), ClickableUserTagHandler(provider, fromUser, toUser)).trim()
            }
            obe.onNext(html)
            obe.onComplete()
        }
    }

    /**
     * Supplied by the caller so each clickable name gets its own handler. The user passed in is
     * null when the wrapped text matches neither nickname.
     */
    interface ClickableSpanProvider {
        /**
         * 获取一个点击事件
         */
        fun getClickableSpan(user: UserInfo?): ClickableSpan
    }

    private class GiftIconGetter : Html.ImageGetter {
        /**
         * Falls back to the gift placeholder for an empty source and for any exception or
         * out-of-memory error while loading. For example, "res/42" loads resource 42, while
         * "res/abc" fails toInt and gives the placeholder. Every drawable returned is bounded to
         * an iconSize square.
         */
        override fun getDrawable(source: String?): Drawable? {
            val iconSize = DensityUtils.dp2px(18f)
            var drawable: Drawable? = null
            try {
                drawable = if (TextUtils.isEmpty(source)) {
                    getPlaceholderDrawable()
                } else {
                    // "res/<id>" 形式表示本地资源 id
                    if (source!!.startsWith("res/")) {
                        val id = source.substring(source.indexOf("/") + 1, source.length)
                        ResourceUtils.getDrawable(id.toInt())
                    } else {
                        // submit(...).get() blocks until the image has been loaded at iconSize by
                        // iconSize.
                        val bitmap = ImageLoader2.with(App.INSTANCE.applicationContext).asBitmap().load(source).submit(iconSize, iconSize).get()
                        BitmapUtils.toDrawable(bitmap)
                    }
                }
            } catch (e: Exception) {
                drawable = getPlaceholderDrawable()
            } catch (e: OutOfMemoryError) {
                drawable = getPlaceholderDrawable()
            }
            drawable?.setBounds(0, 0, iconSize, iconSize)
            return drawable
        }

        private fun getPlaceholderDrawable(): Drawable = ResourceUtils.getDrawable(R.drawable.icon_gift)
    }

    /**
     * startIndex is kept between the opening and closing callbacks of a tag, so each clickable tag
     * must arrive as an open/close pair.
     */
    private class ClickableUserTagHandler(private var clickProvider: ClickableSpanProvider?, private val fromUser: UserInfo?, private val toUser: UserInfo?) : Html.TagHandler {
        private var startIndex = 0
        private var endIndex = 0

        override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
            if (!TextUtils.equals(tag, "clickable")) {
                return
            }
            if (opening) {
                // Records the output length at this point, which is where the wrapped text will
                // begin.
                startIndex = output!!.length
            } else {
                endIndex = output!!.length
                val sub = output.subSequence(startIndex, endIndex)
                var user: UserInfo? = null
                // fromUser is checked first, so if both nicknames are equal the sender is chosen.
                if (TextUtils.equals(sub, fromUser!!.nickName)) {
                    user = fromUser
                } else if (TextUtils.equals(sub, toUser!!.nickName)) {
                    user = toUser
                }
                // Without a provider the text stays plain. The span is exclusive at both ends, so
                // text inserted at its edges is not covered.
                clickProvider?.let {
                    output.setSpan(it.getClickableSpan(user), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
}
