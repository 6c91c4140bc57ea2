/*
 * Defines the abstract recording presenter around the LogSource given at construction. Subclasses
 * supply the nullable recording data and the load and play commands that drive a RecordingView.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class RecordingPresenter(val logParam: LogSource): BasePresenter<RecordingView>() {

    /**
     * Every data property here is nullable, so a subclass may leave any of them unset.
     */
    abstract val recordingTweet: TweetBean?

    abstract val recordingCount: Int?

    abstract val recordingUrl: String?

    abstract val recordings: Recordings?

    abstract fun getRecordingId()

    abstract val recordingTag: String?

    abstract fun getRecordingTitle()

    abstract val recordingTrendLog: TweetTrendLogBean?

    abstract fun loadRecordings()

    abstract fun playRecording()

    override fun getViewClass(): Class<*> = RecordingView::class.java
}
