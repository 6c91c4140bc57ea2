/*
 * Builds, updates, posts and cancels one ongoing custom-view notification, under id 1002, that
 * shows a recommended item. showNotification validates the model, starts
 * RecommendNotificationService, creates the notification lazily (theme, RemoteViews, click
 * intents), then fills the views and posts them. The singleton keeps the RemoteViews, the
 * Notification and the last model as shared state, and every later update mutates that state and
 * reposts it. Icons load on an io thread and are applied on the main thread. Cancelling clears the
 * state so the next show rebuilds everything.
 */
package com.lorrenia.quasato.recommendnotification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lorrenia.common.utils.NotificationUtils
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.push.positionmanage.NotificationCacheModel
import com.lorrenia.quasato.push.positionmanage.PositionManager
import com.lorrenia.quasato.push.positionmanage.PositionNotificationConfig
import com.lorrenia.quasato.recommendnotification.model.RecommendNotificationModel
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 推荐notification工具类
 */
object RecommendNotificationManager : LogSource, PositionManager.PositionCallback {
    /**
     * Picked once in createNotification and not re-chosen until a cancel clears the notification.
     */
    private var theme: NotificationTheme? = null
    private val TAG = javaClass.name
    private var context: Context = QuasaToApplication.getAppContext()
    private var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var remoteViews: RemoteViews? = null
    private var notification: Notification? = null
    /**
     * Last model shown. bindOpenIntent reads it for the click extras, so it must be set before
     * that binding. On the very first creation it is still null, which is why updateNotification
     * binds again.
     */
    private var recommendModel: RecommendNotificationModel? = null

    fun showNotification(model: RecommendNotificationModel?) {
        // Any missing smId, title or content, or a disabled service, drops the model with no
        // change to the current notification.
        if (model == null || !RecommendNotificationService.isEnabled() || model.smId.isNullOrEmpty() || model.content.isNullOrEmpty() || model.title.isNullOrEmpty()) {
            Logger2.d(TAG, "showNotification return")
            return
        }
        RecommendNotificationService.setCanceled(false)
        RecommendNotificationService.start(context)
        if (notification == null) {
            createNotification()
        }

        // Registered under key 1 so that PositionManager can call onNotificationCached later;
        // CancelNotificationTask unregisters the same key.
        PositionManager.instance.registerCallback(1, this)

        Logger2.d(TAG, "showNotification beanRecommend:$model  ")
        updateNotification(model)
        val eventParams: MutableMap<String, Any> = HashMap()
        eventParams["sm_id"] = model.smId ?: ""
        eventParams["container_type"] = model.twitterType ?: ""
        EventLogger.getInstance().logShow(getPageName(), "card", getSourceName(), eventParams)
    }

    /**
     * Reposts the live notification, then hands the cached copy back to PositionManager with a
     * fresh timestamp.
     */
    override fun onNotificationCached(notificationCacheModel: NotificationCacheModel) {
        postNotification()
        notificationCacheModel.notification.`when` = System.currentTimeMillis()
        PositionManager.instance.addNotification(notificationCacheModel)
    }

    /**
     * Does nothing once cancel has cleared the notification. RuntimeExceptions from notify are
     * logged and swallowed, so callers such as the Rx icon consumer do not fail.
     */
    private fun postNotification() {
        try {
            if (notification == null)
                return
            notification!!.`when` = System.currentTimeMillis()
            notificationManager.notify(1002, notification)
            Logger2.d(TAG, "notifyNotification NOTIFICATION_ID:1002  ")
        } catch (e: RuntimeException) {
            Logger.e(TAG, e)
        }
    }

    /**
     * If called before any showNotification, this builds and returns a notification whose title
     * and content views have not been filled yet.
     */
    fun getNotification(): Notification? {
        if (notification == null) {
            createNotification()
        }
        return notification
    }

    private fun createNotification() {
        selectTheme()
        val notificationBuilder = NotificationCompat.Builder(context, "7")
        val packageName = context.packageName
        remoteViews = RemoteViews(packageName, R.layout.recommend_notification)

        remoteViews?.setTextColor(R.id.recommend_notification_title, ResourceUtils.getColor(theme?.getTitleColor() ?: 0))
        remoteViews?.setTextColor(R.id.recommend_notification_content, ResourceUtils.getColor(theme?.getContentColor() ?: 0))
        remoteViews?.setInt(R.id.recommend_notification_layout, "setBackgroundResource", theme?.getBackgroundRes() ?: 0)

        bindActions()

        // The same RemoteViews serves as both the collapsed and the expanded view, so one update
        // changes both. Ongoing keeps the user from swiping the notification away. OnlyAlertOnce
        // stops the frequent reposts from alerting again.
        notificationBuilder
                .setContent(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(0)
                .setOngoing(true)
                .setGroup("NOTIFICATION_GROUP_RECOMMEND")
                .setVisibility(-1).setOnlyAlertOnce(true)
        notification = notificationBuilder.build()
        // PositionManager gets a clone, so later changes to the live notification do not reach the
        // cached copy.
        if (notification != null && PositionNotificationConfig.isEnabled()) {
            PositionManager.instance.addNotification(NotificationCacheModel(1002, notification!!.clone(), 1, 80))
        }
        Logger2.d(TAG, "createNotification")
    }

    private fun bindActions() {
        bindOpenIntent()
        bindRefreshIntent()
    }

    /**
     * Request code 7 with FLAG_UPDATE_CURRENT reuses the existing PendingIntent but replaces its
     * extras. This way a tap carries the sm id and type of the latest model rather than the first
     * one.
     */
    private fun bindOpenIntent() {
        val requestCode = 7
        val openIntent = Intent(context, RecommendNotificationReceiver::class.java)
        openIntent.action = "com.lorrenia.quasato.action.recommend.open"
        openIntent.putExtra("key_sm_id", recommendModel?.smId)
        openIntent.putExtra("key_twitter_type", recommendModel?.twitterType)
        val openPending = PendingIntent.getBroadcast(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.recommend_notification_layout, openPending)
    }

    /**
     * The refresh intent carries no extras. The refresh icon and its surrounding frame share one
     * PendingIntent, so a tap on either sends the refresh broadcast.
     */
    private fun bindRefreshIntent() {
        val requestCode = 6
        val refreshIntent = Intent(context, RecommendNotificationReceiver::class.java)
        refreshIntent.action = "com.lorrenia.quasato.action.recommend.refresh"
        val refreshPending = PendingIntent.getBroadcast(context, requestCode, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.recommend_notification_refresh, refreshPending)
        remoteViews?.setOnClickPendingIntent(R.id.recommend_notification_refresh_frame, refreshPending)
    }

    /**
     * Resets the refresh image to its normal state, which undoes setRefreshPressed. The play badge
     * shows only when twitterType is exactly "video". With no picture url, the icon falls back to
     * a colour resource. Otherwise the notification is posted at once with the previous icon and
     * posted again when the bitmap arrives.
     */
    private fun updateNotification(beanRecommend: RecommendNotificationModel) {
        recommendModel = beanRecommend
        remoteViews?.setTextViewText(R.id.recommend_notification_title, beanRecommend.title)
        remoteViews?.setTextViewText(R.id.recommend_notification_content, beanRecommend.content)
        remoteViews?.setImageViewBitmap(R.id.recommend_notification_refresh, ResourceUtils.getBitmap(R.drawable.icon_recommend_notification_refresh))
        remoteViews?.setViewVisibility(R.id.recommend_notification_icon_play, if (beanRecommend.twitterType == "video") View.VISIBLE else View.GONE)
        val pic = beanRecommend.pic
        if (TextUtils.isEmpty(pic?.url)) {
            remoteViews?.setImageViewResource(R.id.recommend_notification_icon, R.color.recommend_notification_bg_color)
        } else {
            val currentThread = Thread.currentThread()
            Logger.d("CurrentThread:${currentThread.name}")
            Observable.just(beanRecommend.pic?.url.orEmpty())
                    .map(IconLoader(beanRecommend))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(IconSetter, ErrorLogger)
        }
        // Rebinds now that recommendModel holds this model, so clicks open the item just shown.
        bindOpenIntent()
        postNotification()
        Logger2.d(TAG, "updateNotification")
    }

    /**
     * Shows the pressed refresh image until the next updateNotification restores the normal one.
     */
    fun setRefreshPressed() {
        remoteViews?.setImageViewBitmap(R.id.recommend_notification_refresh, ResourceUtils.getBitmap(R.drawable.icon_recommend_notification_refresh_pressed))
        postNotification()
    }

    private fun selectTheme() {
        when {
            ScreenUtils2.isMiui() -> {
                Logger.i("theme notification miui")
                theme = MiuiNotificationTheme()
            }
            NotificationUtils.isNotificationTextUnreadable(context) -> {
                Logger.i("theme notification dark")
                theme = DarkNotificationTheme()
            }
            else -> {
                Logger.i("theme notification light")
                theme = LightNotificationTheme()
            }
        }
    }

    /**
     * Runs the cancel on the main thread, the same thread IconSetter uses, so the shared views are
     * not cleared while the icon code touches them.
     */
    fun cancelNotification() {
        AndroidSchedulers.mainThread().scheduleDirect(CancelNotificationTask)
    }

    /**
     * Clearing remoteViews and notification makes the next showNotification rebuild with a freshly
     * chosen theme. It also means an icon load that finishes after the cancel posts nothing.
     */
    private object CancelNotificationTask : Runnable {
        override fun run() {
            PositionManager.instance.removeNotification(1002)
            PositionManager.instance.unregisterCallback(1)
            notificationManager.cancel(1002)
            remoteViews = null
            notification = null
            Logger2.d(TAG, "cancelNotification")
        }
    }

    override fun getPageName(): String {
        return "recommend_notification"
    }

    override fun getSourceName(): String {
        return ""
    }

    /**
     * The loader's get() blocks until the image is decoded at 144 by 144, which is why this step
     * runs under subscribeOn(Schedulers.io()). A failure goes to ErrorLogger.
     */
    private class IconLoader(val model: RecommendNotificationModel) : Function<String, Bitmap> {
        override fun apply(url: String): Bitmap {
            return loadBitmap(url)

        }

        fun loadBitmap(url: String): Bitmap {
            return ImageLoader2.with(context.applicationContext).asBitmap().load(model.pic?.url).submit(144, 144).get()
        }
    }

    private object IconSetter : Consumer<Bitmap> {
        override fun accept(bm: Bitmap) {
            remoteViews?.setImageViewBitmap(R.id.recommend_notification_icon, bm)
            postNotification()
        }
    }

    /**
     * Only logs the error, so the icon keeps whatever it showed before.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger2.d(TAG, "loadIcon error:$e")
        }
    }

}
