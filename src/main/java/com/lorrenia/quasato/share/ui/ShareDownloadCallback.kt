/*
 * Download callback that stores the outcome under "result" in the consumer's log map. It then logs
 * a "download" event with the presenter's page and source names and toasts success or failure.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R

class ShareDownloadCallback(private val consumer: TweetShareConsumer) : ShareDownloadDialog.DownloadCallback {
    override fun onSuccess(paths: List<String>) {
        // Overwrites any earlier result, so the map logged next carries this download's outcome.
        consumer.logMap["result"] = "success"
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
