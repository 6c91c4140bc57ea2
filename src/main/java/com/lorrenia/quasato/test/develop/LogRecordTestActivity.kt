/*
 * Shows a developer screen that lists stored log records for the current user and lets a developer
 * clear them or toggle AppPreferences.debugPageToastOpen. onCreate builds the layout, then calls
 * loadLogs, which queries the logs table filtered by UserManager.getUserId and prints each
 * record's name into a selectable text view. Deleting all rows re-runs the same query so the view
 * reflects the empty table. loadLogs can also wait for LogRecordTask by re-posting itself every
 * second while isEnabled holds and an upload is pending. Opening the screen also posts an ongoing
 * notification whose tap returns to this activity.
 */
package com.lorrenia.quasato.test.develop

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.database.DaoProvider
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.quasato.LogsDao
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.common.hivelog.LogRecordTask
import com.lorrenia.quasato.user.UserManager
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class LogRecordTestActivity : BaseActivity() {

    /**
     * The progress dialog is created lazily, on the first loadLogs call, because loadLogs always
     * either shows or dismisses it.
     */
    private val mProgressBarUtil: STProgress by lazy {
        STProgress(this)
    }

    /**
     * Assigned while onCreate builds the layout, so loadLogs must not run before that or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvLogData: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        verticalLayout {
            lparams(height = matchParent, width = matchParent)
            orientation = LinearLayout.VERTICAL
            layoutDirection = View.LAYOUT_DIRECTION_LTR

            ankoView({ TranslucentTopBar(it) }, theme = 0) {
                toolbar {
                    title = "Develop"
                    setNavigationOnClickListener {
                        finish()
                    }
                }.applyRecursively { } // no-op pass over the toolbar's views
            }.lparams(height = wrapContent, width = matchParent)

            ankoView({ CdnSwitchView(it) }, theme = 0) {
                title.text = "DELETE ALL"
                // The rows are deleted before loadLogs runs, so the refreshed text shows the empty
                // result, for example "[]".
                setOnClickListener {
                    DaoProvider.instance.daoSession.logsDao.deleteAll()
                    toast("delete all")
                    loadLogs()
                }
            }
            ankoView({ CdnSwitchView(it) }, theme = 0) {
                title.text = "打开页面时显示source toast"
                checkbox.visibility = View.VISIBLE
                checkbox.isChecked = AppPreferences.debugPageToastOpen
                checkbox.setOnCheckedChangeListener { _, isChecked ->
                    AppPreferences.debugPageToastOpen = isChecked
                }
            }

            scrollView {
                lparams(height = matchParent, width = matchParent)
                verticalLayout {
                    orientation = LinearLayout.VERTICAL
                    lparams(height = wrapContent, width = matchParent)
                    setBackgroundColorID(R.color.app_bg)
                    textView {
                        textSize = 18f
                        text = "Log 数据"
                    }.lparams(-2, -2) {
                        horizontalMargin = dip(12)
                    }
                    // The text is selectable so log contents can be copied off the device screen.
                    tvLogData = textView {
                        textSize = 12f
                        setTextIsSelectable(true)
                    }.lparams(-2, -2) {
                        horizontalMargin = dip(12)
                        height = matchParent
                        width = matchParent
                    }
                }
            }
            setBackgroundColorID(R.color.app_bg)
        }
        // loadLogs is called only after the layout exists because it writes to tvLogData.
        loadLogs()
        showNotification()
        created = true
    }

    private fun loadLogs() {
        // When enabled and an upload is pending, this shows the progress dialog and schedules
        // another attempt 1000 ms later on tvLogData's message queue. It returns early, so the
        // query runs only once no upload is pending.
        if (isEnabled) {
            val task = LogRecordTask.getInstance()
            if (task.needsUpload()) {
                mProgressBarUtil.show(false, true)
                tvLogData.postDelayed({
                    loadLogs()
                }, 1000)
                return
            }
        }

        // Reached when no waiting is needed or the wait has ended; dismissing here hides any
        // progress shown by earlier retries.
        mProgressBarUtil.dismiss()
        try {
            // Any exception from the query is printed and leaves the previous text in place.
            val logs = DaoProvider.instance.daoSession
                .logsDao
                .queryBuilder()
                .where(LogsDao.Properties.UserId.eq(UserManager.getUserId()))
                .list()
                .map {
                    "${it.name}\n\n"
                }
            // The list's toString wraps the entries in brackets with comma separators. For
            // example, names "a" and "b" display as "[a\n\n, b\n\n]".
            tvLogData.text = logs.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotification() {
        val context = this
        val mBuilder = NotificationCompat.Builder(context, "1")
        val resultIntent = Intent(context, LogRecordTestActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP makes a tap on the notification reuse an existing instance of
        // this activity instead of stacking a new copy.
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0)
        mBuilder.setContentTitle("Log")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(resultPendingIntent)
            .setOnlyAlertOnce(false)
            .setOngoing(true)

        val notification = mBuilder.build()

        // This assignment replaces the flags computed by the builder with FLAG_ONGOING_EVENT
        // alone.
        notification.flags =
            Notification.FLAG_ONGOING_EVENT
        val mNotifyMgr =
            QuasaToApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each onCreate replace the earlier notification rather than add
        // another.
        mNotifyMgr.notify(0, notification)
    }

    companion object {
        private var created = false

        @JvmStatic
        val isEnabled: Boolean
            get() = false

        fun launch(context: Context) {
        }
    }
}
