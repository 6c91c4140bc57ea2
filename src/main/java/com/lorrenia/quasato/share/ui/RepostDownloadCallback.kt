/*
 * Reports how a share download ended. On success or error it writes the outcome under "result" in
 * the consumer's log map, logs a "download" event with the presenter's page and source names, then
 * shows a toast.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean

class RepostDownloadCallback(private val finalTweetBean: TweetBean?, private val videoPaths: List<String>, private val tweetBean: TweetBean, private val consumer: TweetShareConsumer) : ShareDownloadDialog.DownloadCallback {
    override fun onSuccess(paths: List<String>) {
        consumer.logMap["result"] = "success"
        // The presenter's context is cast to LogSource, so it must implement that interface or the
        // cast throws.
        EventLogger.getInstance().logEvent(consumer.presenter.getPageName(), "download",
                (consumer.presenter.getContext() as LogSource).getSourceName(), consumer.logMap)
        showToastResId(R.string.download_success)
    }

    override fun onError(msg: String) {
        consumer.logMap["result"] = "failed"
        EventLogger.getInstance().logEvent(consumer.presenter.getPageName(), "download",
                (consumer.presenter.getContext() as LogSource).getSourceName(), consumer.logMap)
        showToastResId(R.string.download_failed_and_later)
    }
}
