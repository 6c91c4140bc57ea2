/*
 * Plain mutable holder for one hashtag summary. @JvmField exposes each property to Java as a
 * public field with no getter or setter. tagStyle is meant to hold one of the STYLE_TAG constants,
 * and its default 0 equals STYLE_TAG_NONE.
 */
package com.lorrenia.quasato.hastagvideo.model

import com.lorrenia.quasato.general.bean.tweet.TweetBean

class HashtagSummaryViewModel {

    @JvmField
    var topicId: String? = null
    @JvmField
    var title: String? = null
    /**
     * Nullable, but it starts at 0 rather than null.
     */
    @JvmField
    var topicNum: Long? = 0
    @JvmField
    var actionUrl: String? = null
    @JvmField
    var tagStyle: Int = 0
    @JvmField
    var tweetBeans: List<TweetBean>? = null

    companion object {
        /**
         * 不显示 NEW 和 HOT 标签
         */
        const val STYLE_TAG_NONE = 0
        /**
         * 显示 NEW 标签
         */
        const val STYLE_TAG_NEW = 1
        /**
         * 显示 HOT 标签
         */
        const val STYLE_TAG_HOT = 2
    }
}
