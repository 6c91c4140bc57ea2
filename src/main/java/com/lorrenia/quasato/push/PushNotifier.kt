/*
 * Builds and posts a local push notification from a NotificationBean, choosing how it looks from
 * its mediaType. show creates a shared builder with tap, delete, sound and text, then passes it to
 * a per-type setter that adds a large icon, a big picture or a custom RemoteViews layout. When the
 * setter returns true, show posts the result through sendToSystemManager. The image setters load
 * bitmaps synchronously and fall back to the plain builder when loading fails. The gradual layout
 * instead recolors itself from an asynchronous palette and posts from that callback, so show must
 * not post it again.
 */
package com.lorrenia.quasato.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.common.utils.NotificationUtils
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.utils.GradientUtils
import com.lorrenia.quasato.push.positionmanage.PositionNotificationConfig
import com.lorrenia.quasato.recommendnotification.DarkNotificationTheme
import com.lorrenia.quasato.recommendnotification.DefaultNotificationTheme
import com.lorrenia.quasato.recommendnotification.LightNotificationTheme
import com.lorrenia.quasato.recommendnotification.NotificationTheme
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.voicex.activity.VoiceXSplashActivity
import java.util.Locale

/**
 * pushId serves as both the notification id and the PendingIntent request code, so posting with
 * the same id replaces an earlier notification.
 */
fun show(mContext: Context, notificationBean: NotificationBean) {
    try {
        val pushId = notificationBean.localPushId
        val builder = buildNotification(mContext, pushId, notificationBean)
        // Each setter returns whether show should post now. Types 0–5 and 10–11 always return
        // true, and 12–13 return false when the palette callback will post. Any other mediaType
        // yields false, so for example mediaType 7 builds a builder and then drops it.
        val icon = when (notificationBean.mediaType) {
            0 -> setLargeIcon(builder)
            1 -> setMediaBitmap(mContext, notificationBean, builder)
            2 -> setBigPictureMedia(mContext, notificationBean, builder)
            3 -> setRoundedMediaBitmap(mContext, notificationBean, builder)
            4 -> setFullImageLayout(mContext, notificationBean, builder)
            5 -> setLargeWidthLayout(mContext, notificationBean, builder)
            // Types 10 and 12 pass reverse=true and pick the _start layouts; 11 and 13 pick the
            // _end layouts.
            10 -> setSmallImageLayout(mContext, notificationBean, builder, pushId, true)
            11 -> setSmallImageLayout(mContext, notificationBean, builder, pushId, false)
            12 -> setGradualImageLayout(mContext, notificationBean, builder, pushId, true)
            13 -> setGradualImageLayout(mContext, notificationBean, builder, pushId, false)
            else -> false
        }
        if (icon) {
            sendToSystemManager(mContext, builder, pushId, notificationBean)
        }
    } catch (e: NumberFormatException) {
        Logger.e("invalid pushId", e)
    }
}

/**
 * Posts the built notification only if the notification service is available; otherwise the push
 * is silently dropped.
 */
private fun sendToSystemManager(context: Context, builder: NotificationCompat.Builder, pushId: Int, pushBean: NotificationBean) {
    val notificationManager: NotificationManager? =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    if (notificationManager != null) {
        val notification = builder.build()
        // The position config receives the already built Notification and the media type, and runs
        // before notify so that its changes are in the posted state.
        PositionNotificationConfig.applyPosition(pushId, notification, pushBean.mediaType)
        notificationManager.notify(pushId, notification)
    }
}

/**
 * Creates the shared builder used by every media type; the setters only add icons, styles or
 * content views on top of it.
 */
private fun buildNotification(context: Context, pushId: Int, pushBean: NotificationBean): NotificationCompat.Builder {
    val openAppIntent =
        Intent(context, VoiceXSplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The whole bean is serialized to JSON so the splash activity can rebuild it on tap,
            // and the id is passed alongside it.
            putExtra("key_data", GsonUtils.gson().toJson(pushBean))
            putExtra("key_notify_id", pushId)
        }

    // Using pushId as the request code keeps each push's intent distinct. CANCEL_CURRENT drops an
    // earlier intent with the same id, and ONE_SHOT lets it fire only once.
    val openAppPendingIntent = PendingIntent.getActivity(context, pushId, openAppIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT)

    // Used as the delete intent, so it fires when the user clears the notification.
    val deletePendingIntent = PositionNotificationConfig.getPositionIntent(context, pushId)

    val builder = NotificationCompat.Builder(context, "8")
        .setSmallIcon(R.drawable.ic_notification)
        .setAutoCancel(true)
        .setColor(ResourceUtils.getColor(R.color.common_base_color))
        .setSound(getSoundUri(context, pushBean.sound))
        .setPriority(2)
        .setDeleteIntent(deletePendingIntent)
        .setContentIntent(openAppPendingIntent)
        .setContentTitle(pushBean.title)
        .setContentText(pushBean.text)
        .setOnlyAlertOnce(true)

    return builder
}

/**
 * Type 0 uses the launcher icon as the large icon; nothing is loaded, so it always succeeds.
 */
private fun setLargeIcon(builder: NotificationCompat.Builder): Boolean {
    builder.setLargeIcon(ResourceUtils.getBitmap(R.mipmap.ic_launcher))
    return true
}

private fun setMediaBitmap(context: Context, pushBean: NotificationBean, builder: NotificationCompat.Builder): Boolean {
    try {
        // submit(...).get() blocks the calling thread until the bitmap is decoded, so the caller
        // must run off the main thread. The image is center-cropped to 192x192.
        val bitmap =
            ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl).centerCrop().downsample(DownsampleStrategy.CENTER_INSIDE)
                .submit(192, 192).get()
        builder.setLargeIcon(bitmap)
    } catch (e: Exception) {
        // On failure the notification is still posted, just without a large icon.
        Logger.w("notification load mediaImage error: $e")
    }
    return true
}

private fun setBigPictureMedia(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder
): Boolean {
    try {
        // Loaded at 1024x512 for the expanded big-picture style; the expanded title and summary
        // repeat the bean's title and text.
        val image =
            ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl).submit(1024, 512).get()
        val style = NotificationCompat.BigPictureStyle()
            .bigPicture(image)
            .setSummaryText(pushBean.text)
            .setBigContentTitle(pushBean.title)

        builder.setStyle(style)
    } catch (e: Exception) {
        // A failed load leaves the builder without a style, so it shows as a plain text
        // notification.
        Logger.w("notification load mediaImage error: $e")
    }

    return true
}

private fun setRoundedMediaBitmap(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder
): Boolean {
    try {
        // Same as type 1, but the image gets rounded corners with a 96dp radius converted to
        // pixels instead of a center crop.
        val bitmap =
            ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl)
                .transform(RoundedCorners(DensityUtils.dp2px(96f))).downsample(DownsampleStrategy.CENTER_INSIDE)
                .submit(192, 192).get()
        builder.setLargeIcon(bitmap)
    } catch (e: Exception) {
        Logger.w("notification load mediaImage error: $e")
    }

    return true
}

private fun setFullImageLayout(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder
): Boolean {
    try {
        val remoteViews =
            RemoteViews(context.packageName, R.layout.push_notification_full_item_image)
        remoteViews.setTextViewText(R.id.push_notification_full_item_title, pushBean.title)
        remoteViews.setTextViewText(R.id.push_notification_full_item_content, pushBean.text)
        // formatTime takes seconds, hence the millisecond clock divided by 1000.
        remoteViews.setTextViewText(
            R.id.push_notification_full_item_time,
            NumberFormatter.formatTime(true, System.currentTimeMillis() / 1000)
        )

        // The play overlay shows only when mediaStyle equals "video", ignoring case; a null
        // mediaStyle hides it.
        val visibilitySetting = if ("video".equals(pushBean.mediaStyle, true)) View.VISIBLE else View.GONE
        remoteViews.setViewVisibility(R.id.push_notification_full_item_icon_play, visibilitySetting)

        if (!TextUtils.isEmpty(pushBean.mediaImageUrl)) {
            // Requests a 16:9 bitmap at screen width; for example, 1080 px wide gives 1080*9/16 =
            // 607 px tall after integer division.
            val image =
                ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl)
                    .downsample(DownsampleStrategy.CENTER_INSIDE).submit(ScreenUtils.screenWidth(), ScreenUtils.screenWidth() * 9 / 16).get()
            remoteViews.setImageViewBitmap(R.id.push_notification_full_item_image, image)
        }

        // Only the expanded view is customized; the collapsed view keeps the standard title and
        // text.
        builder.setCustomBigContentView(remoteViews)
    } catch (e: Exception) {
        // If anything throws, including layout setup, the builder is posted without the custom big
        // view.
        Logger.w("notification load mediaImage error: $e")
    }

    return true
}

private fun setLargeWidthLayout(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder
): Boolean {
    try {
        // Replaces the collapsed view with a theme-colored layout and an optional 82x58dp
        // thumbnail.
        val remoteViews = RemoteViews(context.packageName, R.layout.push_notification_large_width_image)
        remoteViews.setTextViewText(R.id.push_notification_large_width_title, pushBean.title)
        remoteViews.setTextViewText(R.id.push_notification_large_width_content, pushBean.text)
        remoteViews.setTextViewText(
            R.id.push_notification_large_width_time,
            NumberFormatter.formatTime(true, System.currentTimeMillis() / 1000)
        )

        val colors = getNotificationColors(context)
        remoteViews.setTextColor(R.id.push_notification_large_width_title, ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setTextColor(R.id.push_notification_large_width_content, ResourceUtils.getColor(colors.getContentColor()))
        remoteViews.setTextColor(R.id.push_notification_large_width_time, ResourceUtils.getColor(colors.getTitleColor()))
        // setInt calls setBackgroundColor on the root view by name; the time text reuses the title
        // color.
        remoteViews.setInt(R.id.push_notification_layout,"setBackgroundColor", ResourceUtils.getColor(colors.getBackgroundRes()))

        val visibilitySetting = if ("video".equals(pushBean.mediaStyle, true)) View.VISIBLE else View.GONE
        remoteViews.setViewVisibility(R.id.push_notification_icon_large_width_play, visibilitySetting)

        if (!TextUtils.isEmpty(pushBean.mediaImageUrl)) {
            val image =
                ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl)
                    .downsample(DownsampleStrategy.CENTER_INSIDE).submit(DensityUtils.dp2px(82f), DensityUtils.dp2px(58f)).get()
            remoteViews.setImageViewBitmap(R.id.push_notification_icon_large_width, image)
        }

        builder.setCustomContentView(remoteViews)
    } catch (e: Exception) {
        Logger.w("notification load mediaImage error: $e")
    }

    return true
}

private fun setSmallImageLayout(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder,
    pushId: Int,
    reverse: Boolean
): Boolean {
    try {
        // reverse selects the _start layout, otherwise the _end layout; both share the same view
        // ids.
        val remoteViews = RemoteViews(context.packageName, if (reverse) R.layout.push_notification_small_image_start else R.layout.push_notification_small_image_end)
        remoteViews.setTextViewText(R.id.tv_time, NumberFormatter.formatTime(true, System.currentTimeMillis() / 1000))
        remoteViews.setTextViewText(R.id.tv_title, pushBean.title)
        remoteViews.setTextViewText(R.id.tv_content, pushBean.text)

        val colors = getNotificationColors(context)
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(colors.getContentColor()))
        remoteViews.setTextColor(R.id.tv_time, ResourceUtils.getColor(colors.getTitleColor()))

        // The 34dp square image is optional; without a URL, the layout's own image view content
        // stays.
        if (!TextUtils.isEmpty(pushBean.mediaImageUrl)) {
            val image =
                ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl)
                    .downsample(DownsampleStrategy.CENTER_INSIDE).submit(DensityUtils.dp2px(34f), DensityUtils.dp2px(34f)).get()
            remoteViews.setImageViewBitmap(R.id.iv_image, image)
        }
        // This is set inside the try, so a failure before this line leaves the builder with the
        // standard content.
        builder.setCustomContentView(remoteViews)
    } catch (e: Exception) {
        Logger.w("notification load mediaImage error: $e")
    }
    return true
}

private fun setGradualImageLayout(
    context: Context,
    pushBean: NotificationBean,
    builder: NotificationCompat.Builder,
    pushId: Int,
    reverse: Boolean
): Boolean {
    try {
        // Collapsed layout with a themed background, a tinted logo and a gradient strip. When an
        // image exists, it is recolored from the image palette and posted asynchronously.
        val remoteViews = RemoteViews(context.packageName, if (reverse) R.layout.push_notification_gradual_image_start else R.layout.push_notification_gradual_image_end)

        // The MIX 2S model gets smaller top paddings for title and content
        if (Build.MODEL.uppercase(Locale.getDefault()) == "MIX 2S") {
            remoteViews.setViewPadding(R.id.tv_title, 0, ResourceUtils.dp(2), 0, 0)
            remoteViews.setViewPadding(R.id.tv_content, 0, 0, 0, 0)
        } else {
            // Other devices get 9dp above the title and 7dp above the content.
            remoteViews.setViewPadding(R.id.tv_title, 0, ResourceUtils.dp(9), 0, 0)
            remoteViews.setViewPadding(R.id.tv_content, 0, ResourceUtils.dp(7), 0, 0)
        }
        remoteViews.setTextViewText(
            R.id.tv_time,
            NumberFormatter.formatTime(true, System.currentTimeMillis() / 1000)
        )
        remoteViews.setTextViewText(R.id.tv_title, pushBean.title)
        remoteViews.setTextViewText(R.id.tv_content, pushBean.text)
        // Set once as a resource, then replaced below by a bitmap tinted with the theme title
        // color.
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_colorless_logo)

        val colors = getNotificationColors(context)
        remoteViews.setTextColor(R.id.tv_app_name, ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setTextColor(R.id.tv_time, ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(colors.getContentColor()))
        remoteViews.setInt(R.id.notification_layout,"setBackgroundColor", ResourceUtils.getColor(colors.getBackgroundRes()))
        val iconDefault = BitmapUtils.tint(ResourceUtils.getBitmap(R.drawable.ic_notify_colorless_logo), ResourceUtils.getColor(colors.getTitleColor()))
        remoteViews.setImageViewBitmap(R.id.iv_icon, iconDefault)
        // The theme background is drawn first so the layout is complete even if no swatch is
        // found.
        drawGradientBitmap(reverse, ResourceUtils.getColor(colors.getBackgroundRes()), remoteViews)
        // Attached before the image load, so the exception path, which returns true, still posts
        // the themed layout without an image.
        builder.setCustomContentView(remoteViews)

        // Only with an image does this method return false and leave posting to the palette
        // callback; without one it returns true and show posts the themed layout.
        if (!TextUtils.isEmpty(pushBean.mediaImageUrl)) {
            val image =
                ImageLoader2.with(context).asBitmap().load(pushBean.mediaImageUrl)
                    .downsample(DownsampleStrategy.CENTER_INSIDE).submit(DensityUtils.dp2px(107f), DensityUtils.dp2px(92f)).get()
            remoteViews.setImageViewBitmap(R.id.iv_image, image)
            // Recolor the layout from the image palette, then post from the callback
            Palette.from(image)
                .generate(object : Palette.PaletteAsyncListener {
                    // Runs after palette generation finishes asynchronously. It posts whether or
                    // not a swatch was found, so the theme colors remain as the fallback.
                    override fun onGenerated(palette: Palette?) {
                        palette?.let {
                            // The first non-null swatch in this order wins; for example, an image
                            // with no vibrant swatch uses dark vibrant if present, otherwise
                            // muted.
                            val swatch = when {
                                it.vibrantSwatch != null -> it.vibrantSwatch
                                it.darkVibrantSwatch != null -> it.darkVibrantSwatch
                                it.mutedSwatch != null -> it.mutedSwatch
                                it.darkMutedSwatch != null -> it.darkMutedSwatch
                                it.lightVibrantSwatch != null -> it.lightVibrantSwatch
                                it.dominantSwatch != null -> it.dominantSwatch
                                else -> null
                            }
                            if (swatch != null) {
                                // Background, icon tint, texts and gradient all switch together,
                                // so the palette's title and body text colors sit on their
                                // matching swatch background.
                                remoteViews.setInt(R.id.notification_layout, "setBackgroundColor", swatch.rgb)
                                val icon = BitmapUtils.tint(ResourceUtils.getBitmap(R.drawable.ic_notify_colorless_logo), swatch.titleTextColor)
                                remoteViews.setImageViewBitmap(R.id.iv_icon, icon)
                                remoteViews.setTextColor(R.id.tv_app_name, swatch.titleTextColor)
                                remoteViews.setTextColor(R.id.tv_time, swatch.titleTextColor)
                                remoteViews.setTextColor(R.id.tv_title, swatch.titleTextColor)
                                remoteViews.setTextColor(R.id.tv_content, swatch.bodyTextColor)
                                drawGradientBitmap(reverse, swatch.rgb, remoteViews)
                            }
                        }
                        // Posting happens here, after recoloring, because show received false for
                        // this case.
                        sendToSystemManager(context, builder, pushId, pushBean)
                    }
                })
        } else {
            return true
        }
    } catch (e: Exception) {
        Logger.w("notification load mediaImage error: $e")
        return true
    }

    // Reached only after scheduling the palette; false tells show not to post.
    return false
}

/**
 * Renders a 44x1dp gradient strip in the given color and puts it into iv_gradual.
 */
private fun drawGradientBitmap(reverse: Boolean, color: Int, views: RemoteViews) {
    val image = Bitmap.createBitmap(DensityUtils.dp2px(44f), DensityUtils.dp2px(1f), Bitmap.Config.ARGB_8888)
    // Direction depends on both reverse and the layout direction. With left-to-right layout,
    // reverse gives RIGHT_LEFT; right-to-left layout flips each case, so the gradient mirrors with
    // the layout.
    val orientation = if (ResourceUtils.isRtl()) {
        if (reverse) {
            GradientDrawable.Orientation.LEFT_RIGHT
        } else {
            GradientDrawable.Orientation.RIGHT_LEFT
        }
    } else {
        if (reverse) {
            GradientDrawable.Orientation.RIGHT_LEFT
        } else {
            GradientDrawable.Orientation.LEFT_RIGHT
        }
    }
    GradientUtils.drawGradient(image, color, orientation)
    views.setImageViewBitmap(R.id.iv_gradual, image)
}

/**
 * Tablets always get the dark theme. Phones get the light theme only when notification text is
 * reported unreadable, otherwise the default theme.
 */
private fun getNotificationColors(context: Context): NotificationTheme {
    return if (ScreenUtils2.isTablet()) {
        DarkNotificationTheme()
    } else {
        if (NotificationUtils.isNotificationTextUnreadable(context)) {
            LightNotificationTheme()
        } else {
            DefaultNotificationTheme()
        }
    }
}

/**
 * Sound values 1 and 2 map to bundled raw sounds addressed by android.resource URIs; 0 or any
 * other value uses the system default notification sound.
 */
private fun getSoundUri(context: Context, sound: Int): Uri {
    return when (sound) {
        1 -> {
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.noti_system)
        }
        2 -> {
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.noti_message)
        }
        else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }
}
