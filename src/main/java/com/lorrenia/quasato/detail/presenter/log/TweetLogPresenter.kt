/*
 * Defines an abstract presenter that logs clicks for a single non-null tweet id and carries the
 * LogSource given at construction.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource

abstract class TweetLogPresenter(val logParam: LogSource): BasePresenter<TweetLogView>() {

    abstract val tweetId: String

    abstract fun logClick(info: String)

    override fun getViewClass(): Class<*> = TweetLogView::class.java
}
