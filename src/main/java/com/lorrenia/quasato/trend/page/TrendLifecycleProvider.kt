package com.lorrenia.quasato.trend.page

import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.lorrenia.framework.network.model.TrendSecondTransFormer
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseItemModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import io.reactivex.functions.Function

/**
 * Turns a feed page as the server sends it into the rows the feed shows: one view model per post,
 * by the post's kind (text, image, video, recording; a repost carries the post it reposts), and the
 * page's paging cursor, post count and tip. Posts of a kind this client does not show are left out.
 * A user item (the nearby page) becomes one row of the user with their recordings; a hashtag item
 * (the hashtag square) its row as it comes.
 */
class TrendLifecycleProvider(private val options: TrendPageOptions) :
        Function<TrendResponseModel, Pair<List<Any>, TrendSecondTransFormer>> {

    override fun apply(response: TrendResponseModel): Pair<List<Any>, TrendSecondTransFormer> {
        val models = response.feedList.orEmpty().mapNotNull { toViewModel(it.tweetBean) }
        val ordered: List<Any> = if (options.needStay) models.sortedByDescending { it.isTop == true } else models
        val users = response.feedList.orEmpty().filter { it.tweetBean == null && it.user != null }.map { toNearbyUser(it) }
        val topics = response.feedList.orEmpty().mapNotNull { it.topic }
        val page = TrendSecondTransFormer()
        page.callback = response.callback
        page.postNum = response.postNum
        page.tips = response.tips
        return Pair(ordered + users + topics, page)
    }

    /** A user of the nearby page with the recordings they posted, one row. */
    private fun toNearbyUser(item: TrendResponseItemModel): TrendNearByUserViewModel {
        val model = TrendNearByUserViewModel()
        model.user = item.user
        model.records = item.records.orEmpty().mapNotNull { it.tweetBean }.filter { it.tweetType == "record" }.map { tweet ->
            TrendNearbyMusicViewModel().also { fill(it, tweet); it.theMusic = tweet.recoding }
        }
        return model
    }

    private fun toViewModel(tweet: TweetBean?): TrendBaseTweetViewModel? {
        tweet ?: return null
        val isRepost = tweet.tweetType == "repost"
        val kind = if (isRepost) tweet.repost?.tweetType else tweet.tweetType
        val model = create(kind, if (isRepost) tweet.repost else tweet) ?: return null
        fill(model, tweet)
        if (isRepost) {
            model.repost = create(kind, tweet.repost)?.also { fill(it, tweet.repost!!) }
        }
        return model
    }

    private fun create(kind: String?, content: TweetBean?): TrendBaseTweetViewModel? = when (kind) {
        "text" -> TrendTweetTextViewModel()
        "image" -> TrendTweetImageViewModel().also { it.images = content?.images }
        "video" -> TrendTweetVideoViewModel().also { it.video = content?.videos?.firstOrNull(); it.displayNum = content?.displayNum }
        "record" -> {
            val music = if (content?.recoding?.recording?.media_type?.startsWith("video") == true) {
                TrendTweetMusicVideoViewModel()
            } else {
                TrendTweetMusicAudioViewModel()
            }
            music.theMusic = content?.recoding
            music
        }
        else -> null
    }

    private fun fill(model: TrendBaseTweetViewModel, tweet: TweetBean) {
        model.tweetBean = tweet
        model.tweetId = tweet.tweetId
        model.userId = tweet.userId
        model.user = tweet.user
        model.tweetType = tweet.tweetType
        model.recommendSource = tweet.rReason
        model.isTop = tweet.isTop
        model.isLiked = tweet.isLiked
        model.likeNum = tweet.likeNum
        model.commentNum = tweet.commentNum
        model.isPublic = tweet.isPublic
        model.isCommentOpen = tweet.commentStatus != 0
        model.grade = tweet.grade
        model.shareNum = tweet.shareNum
        model.repostNum = tweet.repostNum
        // The rows draw the text as laid out here (TrendTextView) and show the time as given.
        model.createTimeString = if (tweet.createTime > 0) NumberFormatter.formatTime(tweet.createTime) else null
        model.textLayout = tweet.text?.takeIf { it.isNotEmpty() }?.let {
            val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = DensityUtils.sp2px(14f); color = Color.parseColor("#FF212121") }
            StaticLayout(it, paint, ScreenUtils.getScreenWidth() - DensityUtils.dp2px(24f), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }
    }
}
