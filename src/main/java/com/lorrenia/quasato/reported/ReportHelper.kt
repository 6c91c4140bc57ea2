/*
 * Launches the report screen and builds the plain-text and image request parts for the multipart
 * report upload. startReport saves the type and source id in companion fields before starting
 * ReportActivity with the same values as extras. notifyReportSuccess later reads those fields, so
 * it acts on whichever report was started last.
 */
package com.lorrenia.quasato.reported

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.comment.input.model.InputState
import com.lorrenia.quasato.tweet.action.TweetIdHolder
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ReportHelper {

    companion object {
        /**
         * Process-wide state shared by every report screen: each startReport call overwrites it,
         * and only notifyReportSuccess reads it.
         */
        @JvmStatic
        var reportSourceId: String? = null

        @JvmStatic
        var reportType: Int? = null

        fun startReport(
            mContext: Context,
            reportType: Int,
            sourceId: String,
            sourceGrade: Int = 0,
            isGroup: Boolean = false,
            tweetId: String? = null,
            recordingId: String? = null,
            smType: String? = null
        ) {
            // These are set before launching, so a later notifyReportSuccess posts for this report
            // even though the activity itself gets the values through extras.
            ReportHelper.reportType = reportType
            ReportHelper.reportSourceId = sourceId
            val intent = Intent(mContext, ReportActivity::class.java)
            intent.putExtra("report_type", reportType)
            intent.putExtra("id", sourceId)
            intent.putExtra("tweet_id", tweetId)
            intent.putExtra("report_is_group", isGroup)
            intent.putExtra("report_content_grade", sourceGrade)
            intent.putExtra("recording_id", recordingId)
            intent.putExtra("sm_type", smType)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (mContext !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            mContext.startActivity(intent)
        }

        /**
         * Relies on the defaults: not a group, and no tweet, recording or sm type extras.
         */
        fun startReportBasic(context: Context, reportType: Int, sourceId: String, sourceGrade: Int) {
            startReport(context, reportType, sourceId, sourceGrade)
        }

        fun createTextBody(text: String): RequestBody {
            return RequestBody.create(MediaType.parse("text/plain"), text)
        }

        /**
         * The body reads the file only when the request is written, so the file must still exist
         * at upload time; the generic image type is sent whatever the real format is.
         */
        fun createImageBody(file: File): RequestBody {
            return RequestBody.create(MediaType.parse("image/*"), file)
        }

        fun notifyReportSuccess() {
            // Only types 3, 7, 8, 9 and 10 post an event. Any other type, or a null one, posts
            // nothing. Types 3, 8 and 10 post InputState(true, id); 7 and 9 post
            // TweetIdHolder(id) (only with an id). Both use the last reportSourceId.
            when (reportType) {
                3 -> {
                    RxBus.getInstance().post(
                        InputState(
                            true,
                            reportSourceId
                        )
                    )
                }
                10,
                8 -> {
                    RxBus.getInstance().post(
                        InputState(
                            true,
                            reportSourceId
                        )
                    )
                }
                9, 7 -> {
                    reportSourceId?.let { RxBus.getInstance().post(TweetIdHolder(it)) }
                }
            }
        }
    }
}
