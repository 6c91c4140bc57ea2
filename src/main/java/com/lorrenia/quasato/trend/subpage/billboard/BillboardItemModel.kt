/*
 * Flattens a TweetBean into the display fields the billboard delegates read. The secondary
 * constructor pulls each field from a TrendResponseItemModel and leaves a field null when the
 * recording, song or user is missing. The model also carries a mutable exposed flag that the
 * delegates set after logging the first show.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.trend.bean.TrendResponseItemModel

class BillboardItemModel(
    @JvmField var tweetBean: TweetBean,
    @JvmField var coverImage: String?,
    @JvmField var title: String?,
    @JvmField var avatar: String?,
    @JvmField var songCover: String?,
    @JvmField var playText: String?,
    @JvmField var userName: String?,
    @JvmField var grade: String?,
    @JvmField var mediaType: String?,
    @JvmField var width: Int?,
    @JvmField var height: Int?) {
    /**
     * coverImage and songCover both come from the recording's cover_image. The play text is empty
     * when displayNum is 0 and uses trending_tweet_plays above 1, so 5 gives the plural string.
     * Any other value, including exactly 1, gives the singular trending_tweet_play.
     */
    constructor(model: TrendResponseItemModel) : this(model.tweetBean,
        model.tweetBean.recoding?.recording?.cover_image,
        model.tweetBean.recoding?.song?.title,
        model.tweetBean.user?.avatar,
        model.tweetBean.recoding?.recording?.cover_image,
        if (model.tweetBean.displayNum == 0L) {
            ""
        } else if (model.tweetBean.displayNum > 1) {
            ResourceUtils.formatString(R.string.trending_tweet_plays, model.tweetBean.displayNum.toDisplayString())
        } else {
            ResourceUtils.formatString(R.string.trending_tweet_play, model.tweetBean.displayNum.toDisplayString())
        },
        model.tweetBean.user?.name,
        model.tweetBean.recoding?.recording?.grade
        , model.tweetBean.recoding?.recording?.media_type, model.tweetBean.recoding?.recording?.recordingWidth, model.tweetBean.recoding?.recording?.recordingHeight)
    @JvmField var exposed : Boolean = false
}
