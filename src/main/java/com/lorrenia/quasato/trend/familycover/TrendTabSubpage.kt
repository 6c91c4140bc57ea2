package com.lorrenia.quasato.trend.familycover

import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter

/**
 * The presenter of the Following tab: its tab's feed, kept in step with likes, follows and deleted
 * tweets that happen on other screens.
 */
class TrendTabSubpage : TrendTabBasePresenter() {

    override fun getLifecycleTransformer(): TrendLifecycleProvider =
        TrendLifecycleProvider(TrendPageOptions(needStay = false))

    private fun tweets() = mModels.filterIsInstance<TrendBaseTweetViewModel>()

    /** [type] 1 marks the tweet liked (one more like), any other value unliked (one fewer). */
    override fun updateLikeCount(tweetId: Long, type: Int) {
        val liked = type == 1
        tweets().filter { it.tweetId == tweetId.toString() && (it.isLiked == true) != liked }.forEach {
            it.isLiked = liked
            it.likeNum = Math.max(0, (it.likeNum ?: 0) + if (liked) 1 else -1)
        }
        notifyModelChanged()
    }

    /** [followState] 1 means followed. */
    override fun updateFollowState(userId: Long, followState: Int) {
        tweets().mapNotNull { it.user }.filter { it.userID == userId.toString() }.forEach {
            it.isFollowed = followState == 1
        }
        notifyModelChanged()
    }

    override fun removeTweet(id: Long) {
        if (mModels.removeAll { it is TrendBaseTweetViewModel && it.tweetId == id.toString() }) {
            notifyModelChanged()
        }
    }
}
