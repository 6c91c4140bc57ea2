/*
 * Abstract presenter contract for a pageable exhibit of tweets. It pairs with ExhibitView through
 * getViewClass and leaves paging, playback, surface hand-off, social actions and list loading to
 * subclasses. Several actions take the tweet together with its list position, so a subclass can
 * report the result back to the matching row through ExhibitView callbacks such as onItemLiked.
 */
package com.lorrenia.quasato.detail.presenter

import android.view.Surface
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.tweet.model.TweetContainerBean

abstract class ExhibitPresenter : BasePresenter<ExhibitView>() {

    override fun getViewClass(): Class<ExhibitView> {
        return ExhibitView::class.java
    }

    abstract fun onPageSelected(position: Int)

    abstract fun likeTweet(tweet: TweetContainerBean, position: Int)

    abstract fun shareTweet(tweet: TweetContainerBean, position: Int, channel: Int)

    abstract fun onPlayProgress(tweet: TweetContainerBean, position: Int, progress: Int, duration: Int)

    /**
     * Receives a tweet together with the Surface it should render to; onSurfaceDestroyed takes the
     * same pair of arguments.
     */
    abstract fun onSurfaceAvailable(tweet: TweetContainerBean, surface: Surface)

    abstract fun setUserVisible(visible: Boolean)

    abstract fun isPlaying(tweet: TweetContainerBean): Boolean

    abstract fun play(tweet: TweetContainerBean)

    abstract fun unlikeTweet(tweet: TweetContainerBean, position: Int)

    abstract fun onSurfaceDestroyed(tweet: TweetContainerBean, surface: Surface)

    abstract fun loadData()

    abstract fun pause(tweet: TweetContainerBean)

    abstract fun stop(tweet: TweetContainerBean)

    abstract fun followAuthor(tweet: TweetContainerBean)

    abstract fun loadMore()

    abstract fun openComments(tweet: TweetContainerBean)

    abstract fun release()

    abstract fun repost(tweet: TweetContainerBean)

    abstract fun getCurrentPosition(): Int

    abstract fun removeTweet(tweet: TweetContainerBean)

    abstract fun getCurrentTweet(): TweetContainerBean?

    abstract fun reportTweet(tweet: TweetContainerBean)

    abstract fun collectTweet(tweet: TweetContainerBean)
}
