/*
 * Posts a NotificationBean to the system notification shade. show chooses the large icon. With a
 * targetImage it loads a 192x192 bitmap on the IO scheduler and continues on the main thread,
 * falling back to the launcher icon on any failure. Without one it uses the launcher icon at once.
 * showWithBitmap builds a tap intent to the splash activity carrying the bean as JSON, posts the
 * notification keyed by the bean's hashCode, and reports the outcome to ChatAnalytics. The bean
 * factory functions read id and type from here.
 */
package com.lorrenia.chatlib.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.common.utils.NotificationUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.glidesdk.ImageLoader2
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 实际弹出本地通知栏的类
 */
object PushNotifier {

    private val TAG = PushNotifier::class.java.simpleName

    /**
     * Copied into each bean by the factory functions; only this object can change it.
     */
    var id = "88888"
        private set

    var type = "chat"
        private set


    fun show(context: Context, bean: NotificationBean?) {
        // A null bean shows nothing and logs no analytics event.
        bean ?: return
        if (!bean.targetImage.isNullOrEmpty()) {
            // 异步加载大图
            val observer = object : BaseObserver<Bitmap>() {
                // Covers both a loader exception and a null bitmap, so a notification is still
                // shown with the launcher icon.
                override fun onError(e: Throwable) {
                    // use default bitmap
                    val bitmap2 = ResourceUtils.getBitmap(R.mipmap.ic_launcher)
                    showWithBitmap(context, bean, bitmap2)
                }

                override fun onSuccess(bitmap: Bitmap) {
                    showWithBitmap(context, bean, bitmap)
                }

                override fun onComplete() {
                }
            }

            Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
                try {
                    // get() blocks until the image is loaded, which is why the work is subscribed
                    // on Schedulers.io() and only the result is observed on the main thread.
                    val bitmap = ImageLoader2.with(context)
                            .asBitmap()
                            .load(bean.targetImage)
                            .submit(192, 192)
                            .get()
                    // A null result is turned into an error so the observer's fallback path runs.
                    if (bitmap != null) {
                        emitter.onNext(bitmap)
                        emitter.onComplete()
                    } else {
                        emitter.onError(NullPointerException("bitmap is null"))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        } else {
            // Without a target image the notification is posted synchronously on the calling
            // thread.
            val bitmap = ResourceUtils.getBitmap(R.mipmap.ic_launcher)
            showWithBitmap(context, bean, bitmap)
        }
    }

    fun showWithBitmap(context: Context, notificationBean: NotificationBean, largeBitmap: Bitmap) {
        // 点击通知时打开的页面，携带通知数据
        val splashActivityClass = ChatMessageHelper.getSplashActivityClass() ?: return
        val intent = Intent(context, splashActivityClass)
        // Together these flags reuse an existing splash instance at the top of the task and
        // deliver the intent to it, instead of stacking a new activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.setPackage(context.packageName)
        // The bean is carried as JSON under "key_data", which the receiving screen must parse
        // back.
        intent.putExtra("key_data", GsonUtils.getInstance().toJson(notificationBean))

        var isException = false
        // 弹出通知栏
        try {
            // The app label is the default title, and a non-empty bean title replaces it.
            var title = context.packageManager.getApplicationLabel(context.applicationInfo) as String
            if (!notificationBean.title.isNullOrEmpty()) {
                title = notificationBean.title
            }
            val packageName = context.applicationInfo.packageName

            // Using hashCode as the request code gives distinct beans distinct PendingIntents, and
            // FLAG_ONE_SHOT lets each be used only once.
            val activity = PendingIntent.getActivity(context, notificationBean.hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

            // On Android 8 and later the notification only appears if the channel with this id
            // already exists.
            val builder = NotificationCompat.Builder(context, "2").let {
                it.setColor(ResourceUtils.getColor(R.color.common_base_color))
                it.setLargeIcon(largeBitmap)
                it.setSmallIcon(R.drawable.ic_notification)
                it.setContentTitle(title)
                it.setContentText(notificationBean.text)
                it.setAutoCancel(true)
                it.setSound(NotificationUtils.getNotificationUri(packageName, Notification.DEFAULT_VIBRATE))
                it.setPriority(Notification.PRIORITY_MAX)
                it.setContentIntent(activity)
                it.build()
            }

            // 通知栏的 id 使用 notificationBean 的 hashcode，这样不同的通知不会互相覆盖
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Beans with equal hashCode replace each other's notification.
            notificationManager.notify(notificationBean.hashCode(),
                    builder)
        } catch (e: Exception) {
            Logger.error(TAG, e)
            isException = true

        }

        // Logged whether posting succeeded or failed, with isException telling which.
        ChatAnalytics.logPushEvent(context, notificationBean, isException)
    }
}
