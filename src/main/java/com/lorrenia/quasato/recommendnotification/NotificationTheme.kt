/*
 * Supplies the resource ids that style the custom recommend notification. The sealed base fixes
 * three lookups, and each subclass returns one fixed set of title colour, content colour and
 * background drawable.
 */
package com.lorrenia.quasato.recommendnotification

import com.lorrenia.quasato.R

/**
 * Each getter returns a resource id, not a resolved value. The caller resolves the colours through
 * ResourceUtils.getColor before applying them to the RemoteViews.
 */
sealed class NotificationTheme{
    abstract fun getBackgroundRes(): Int
    abstract fun getTitleColor(): Int
    abstract fun getContentColor(): Int
}

/**
 * Chosen when the device is not MIUI and NotificationUtils reports that normal notification text
 * would be unreadable.
 */
class DarkNotificationTheme : NotificationTheme() {

    override fun getTitleColor(): Int {
        return R.color.recommend_notification_title_dark
    }

    override fun getContentColor(): Int {
        return R.color.recommend_notification_content_dark
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.recommend_notification_bg_dark
    }

}

/**
 * Fallback theme, used when neither the MIUI nor the unreadable-text check matches.
 */
class LightNotificationTheme : NotificationTheme() {

    override fun getTitleColor(): Int {
        return R.color.recommend_notification_title_light
    }

    override fun getContentColor(): Int {
        return R.color.recommend_notification_content_light
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.recommend_notification_bg_light
    }

}

/**
 * Takes precedence over the other themes: the MIUI check runs first in the selection.
 */
class MiuiNotificationTheme : NotificationTheme() {

    override fun getTitleColor(): Int {
        return R.color.recommend_notification_title_miui
    }

    override fun getContentColor(): Int {
        return R.color.recommend_notification_content_miui
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.recommend_notification_bg_miui
    }

}

/**
 * For the system's own notification background, where the text is readable as it is.
 */
class DefaultNotificationTheme : NotificationTheme() {

    override fun getTitleColor(): Int {
        return R.color.recommend_notification_title_default
    }

    override fun getContentColor(): Int {
        return R.color.recommend_notification_content_default
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.recommend_notification_bg_default
    }

}
