package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * Log source is fixed at construction, and the bound view contract is CommentView.
 */
abstract class CommentPresenter(val logParam: LogSource): BasePresenter<CommentView>() {

    abstract val commentTweet: TweetBean

    abstract val commentId: String

    abstract val commentContent: String

    abstract val commentUserId: String

    abstract val commentText: String

    /**
     * The count is nullable, so an unknown count stays distinct from zero.
     */
    abstract val commentCount: Int?

    abstract val commentTrendLog: TweetTrendLogBean?

    abstract val commentLabel: String

    abstract fun loadComments()

    override fun getViewClass(): Class<*> = CommentView::class.java
}
