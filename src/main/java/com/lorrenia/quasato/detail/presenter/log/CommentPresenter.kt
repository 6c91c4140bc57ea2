/*
 * Defines the abstract comment presenter that drives a CommentView. It keeps the LogSource given
 * at construction. Subclasses supply the nullable tweet, id, user, reply-name, type, data-source
 * and container values, and implement loadComments.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class CommentPresenter(val logParam: LogSource): BasePresenter<CommentView>() {

    /**
     * This is the only mutable property here, so callers can replace the bound tweet.
     */
    abstract var tweetBean: TweetBean?

    abstract val tweetId: String?

    abstract val id: String?

    abstract val userId: String?

    abstract val replyUsername: String?

    /**
     * The type is nullable, so an unknown type stays distinct from zero.
     */
    abstract val type: Int?

    abstract val dataSource: TweetTrendLogBean?

    abstract val containerType: String?

    abstract fun loadComments()

    override fun getViewClass(): Class<*> = CommentView::class.java
}
