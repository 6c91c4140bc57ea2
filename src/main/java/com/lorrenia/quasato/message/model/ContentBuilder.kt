/*
 * Builds styled, clickable message text from a string resource and an ordered list of Container
 * entries. Callers add one Container per placeholder, set the resource and call build with the
 * placeholder tokens in the same order. build formats the resource with those tokens, then
 * replaces each token in turn with its Container's value and styling. Container holds the text,
 * typeface, size, color, route type and parameters for one token, and its factory methods preset
 * the common cases.
 */
package com.lorrenia.quasato.message.model

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.collection.ArrayMap

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.HashtagSpan
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.util.NumberFormatter

class ContentBuilder {
    /**
     * Order matters: entry i is paired with the i-th argument given to build.
     */
    private val mBuilderList = arrayListOf<Container>()

    /**
     * Stays 0 until strRes is called, so strRes must come before build.
     */
    private var mStrResId: Int = 0

    fun strRes(@StringRes strResId: Int): ContentBuilder {
        mStrResId = strResId
        return this
    }

    fun appendBuilder(container: Container): ContentBuilder {
        mBuilderList.add(container)
        return this
    }

    /**
     * The tokens go into the resource as format arguments and are then searched for in the
     * formatted text, so each token must be text that the resource shows exactly once. For
     * example, with args ("sm_userAnameA", "sm_update_time"), the formatted text holds both
     * tokens, and each is then swapped for its Container's value.
     */
    fun build(ctx: Context, vararg args: String): SpannableStringBuilder {
        // One argument is needed per Container, so a count mismatch fails before any formatting.
        if (args.size != mBuilderList.size) {
            throw IllegalArgumentException("args size : ${args.size} not equal builder size : ${mBuilderList.size}")
        }
        val contentStr = ResourceUtils.getString(mStrResId, *args)

        var contentBuilder = SpannableStringBuilder(contentStr)

        args.forEachIndexed { index, arg ->
            val builder = mBuilderList[index]
            var realUrl = ""
            // A link is built only when the entry has a route type other than NONE_VALUE and at
            // least one parameter; the comment, number, timestamp and plain containers set
            // neither, so they stay unlinked.
            if (builder.mType != Container.NONE_VALUE && builder.mParams.isNotEmpty()) {
                realUrl = MessageRouter.buildUrl(builder.mType, builder.mParams)
            }
            // An empty URL, either never built or returned empty by MessageRouter, means no click
            // span, so the text is styled but not clickable.
            val clickSpan = if (TextUtils.isEmpty(realUrl)) {
                null
            } else {
                HashtagSpan(realUrl, builder.mClickCallback)
            }
            // Each pass reassigns contentBuilder, so later replacements act on text that earlier
            // tokens have already changed. The color flag is true only when textColor was called.
            contentBuilder = StringUtils.replaceWordWithSpan(contentBuilder, arg, builder.mValue, builder.mTextTypeFace, builder.mTextSize,
                    clickSpan, builder.mTextColorId != Container.NONE_VALUE, builder.mTextColorId)
        }
        return contentBuilder
    }

    /**
     * Collects the display settings for one placeholder through chained setters; NONE_VALUE marks
     * a setting as unset.
     */
    class Container {

        companion object {
            var NONE_VALUE = -1
                private set

            /**
             * The userId goes into the route parameters, so the name is linked. The click opens
             * the span's URL and reports the click with the caller's message type.
             */
            fun userNameContainer(userName: String?, userId: String?, type: Int): Container {
                return Container()
                        .type(MessageRouter.getUserMessageType())
                        .value(userName)
                        .typeFace(Typeface.BOLD)
                        .clickCallback(object : HashtagSpan.HashtagClickListener {
                            override fun onClick(v: View, tag: String) {
                                UrlRouter.openUrlForResult(v.context, tag)
                                MessageTracker.reportUserClick(type)
                            }
                        })
                        .appendParam("userId", userId)
            }

            /**
             * Works the same way as userNameContainer, but routes with recordingId and reports a
             * song click.
             */
            fun songNameContainer(songName: String?, recId: String?, type: Int): Container {
                return Container()
                        .type(MessageRouter.getSongMessageType())
                        .value(songName)
                        .typeFace(Typeface.BOLD)
                        .clickCallback(object : HashtagSpan.HashtagClickListener {
                            override fun onClick(v: View, tag: String) {
                                UrlRouter.openUrlForResult(v.context, tag)
                                MessageTracker.reportSongClick(type)
                            }
                        })
                        .appendParam("recordingId", recId)
            }

            fun commentContainer(comment: String?): Container {
                return Container().value(comment).typeFace(Typeface.BOLD)
            }

            /**
             * Int?.toString() turns a null num into the text "null".
             */
            fun numContainer(num: Int?): Container {
                return Container().value(num.toString()).typeFace(Typeface.BOLD)
            }

            /**
             * A null timestamp falls back to the current time. The millisecond value is divided by
             * 1000 before formatting, so 5000 ms is passed as 5.
             */
            fun timestampContainer(timestamp: Long?): Container {
                return Container()
                        .value(NumberFormatter.formatTime((timestamp
                                ?: System.currentTimeMillis()) / 1000))
                        .textSize(12)
                        .textColor(R.color.message_item_time_color)
            }

            fun normalContainer(value: String?): Container {
                return Container().value(value)
            }

        }

        /**
         * Nullable, so a null type passed to type() differs from NONE_VALUE and passes the link
         * check in build.
         */
        internal var mType: Int? = NONE_VALUE

        internal var mValue: String? = ""

        internal var mTextSize = NONE_VALUE

        internal var mTextColorId = NONE_VALUE

        internal var mTextTypeFace = Typeface.NORMAL

        /**
         * Setting an existing key again replaces its value, because this is a map.
         */
        internal var mParams: ArrayMap<String, String> = ArrayMap()

        var mClickCallback: HashtagSpan.HashtagClickListener? = null

        fun type(type: Int?): Container {
            mType = type
            return this
        }

        fun value(value: String?): Container {
            mValue = value
            return this
        }

        fun textColor(@ColorRes colorId: Int): Container {
            mTextColorId = colorId
            return this
        }

        fun textSize(textSize: Int): Container {
            mTextSize = textSize
            return this
        }

        fun typeFace(typeFace: Int): Container {
            mTextTypeFace = typeFace
            return this
        }

        fun clickCallback(callback: HashtagSpan.HashtagClickListener?): Container {
            mClickCallback = callback
            return this
        }

        fun appendParam(key: String?, value: String?): Container {
            mParams.put(key, value)
            return this
        }
    }
}
