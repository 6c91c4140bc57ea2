/*
 * Reports click and show events for a tweet's recording to EventLogger, under the "recording"
 * type. Both events share one parameter map built by buildParams; only show events also start an
 * async log upload.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class TweetTrendLogHelper {
    companion object {
        fun logClick(page: String, source: String, model: TweetBean, index: Int, real_area: String?) { //点击item事件
            EventLogger.getInstance().click(page, "recording", source, buildParams(model, index, real_area, page))
        }

        fun logShow(page: String, source: String, model: TweetBean, index: Int, real_area: String?) {
            EventLogger.getInstance().show(page, "recording", source, buildParams(model, index, real_area, page))
            // Only show events trigger the upload; clicks are queued and sent later.
            LogManager.uploadLogAsync()
        }

        private fun buildParams(model: TweetBean, index: Int, real_area: String?, page: String): MutableMap<String, Any?> {
            // The reposted tweet's recording wins; if the repost or any link in its chain is null,
            // the tweet's own recording is used. If both are missing, recording_id and media_type
            // are null.
            val recording = model.repost?.recoding?.recording ?: model.recoding?.recording
            val params = mutableMapOf<String, Any?>("media_type" to "",
                    "recording_id" to recording?.id,
                    "media_type" to recording?.media_type,
                    "index" to index)
            // area is added only when real_area is neither null nor empty.
            if (!real_area.isNullOrEmpty()) {
                params["area"] = real_area
            }
            // The map goes to TweetTrendLogBean.CREATOR.toParams with a bean holding the page, the
            // index as a string (for example 3 becomes "3"), grade and rInfo.
            TweetTrendLogBean.CREATOR.toParams(params, TweetTrendLogBean(page, index.toString(), model.grade, model.rInfo, null))
            return params
        }

    }
}
