package com.lorrenia.quasato.common.hivelog

import android.content.Intent
import android.net.Uri
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.quasato.player.PlayerConfig

/**
 * Reads the log information that a page launch carries (as string extras, the way links pass
 * their query parameters): where the launch came from ("from": push, notification, chart,
 * popular ...), the log page and source, the list position, and what to do on leaving. It also
 * puts log information into links that other pages open.
 */
object ChartIntentParser {

    const val EXTRA_FROM = "from"
    const val EXTRA_PAGE = "page"
    const val EXTRA_SOURCE = "source"
    const val EXTRA_POSITION = "position"
    const val EXTRA_FROM_PAGE_SOURCE = "from_page_source"
    const val EXTRA_SOURCE_PLAY_LIST = "sourcePlayList"
    const val EXTRA_BACK_OPEN_PROFILE = "back_open_profile"
    const val EXTRA_RETURN_HOME = "return_home"

    const val FROM_CHART = "chart"
    const val FROM_POPULAR = "popular"

    /** The playlist that the page was opened from, or null. */
    @JvmStatic
    fun parseSourcePlayList(intent: Intent?): String? = intent?.getStringExtra(EXTRA_SOURCE_PLAY_LIST)

    /** Whether leaving the page goes back to the profile that opened it. */
    @JvmStatic
    fun isBackOpenProfile(intent: Intent?): Boolean = isTrue(intent, EXTRA_BACK_OPEN_PROFILE)

    /** Whether leaving the page goes to the home page (it was opened from outside the app). */
    @JvmStatic
    fun shouldReturnHome(intent: Intent?): Boolean = isTrue(intent, EXTRA_RETURN_HOME)

    @JvmStatic
    fun isFromChart(intent: Intent?): Boolean = intent?.getStringExtra(EXTRA_FROM) == FROM_CHART

    @JvmStatic
    fun isFromPopular(intent: Intent?): Boolean = intent?.getStringExtra(EXTRA_FROM) == FROM_POPULAR

    /** The page source to hand on to the next page: the one passed on, else the launch's source. */
    @JvmStatic
    fun getStartParam(intent: Intent?): String =
        intent?.getStringExtra(EXTRA_FROM_PAGE_SOURCE) ?: intent?.getStringExtra(EXTRA_SOURCE) ?: ""

    @JvmStatic
    fun getSource(intent: Intent?): String = intent?.getStringExtra(EXTRA_SOURCE) ?: ""

    /** The launch's log page, source and list position (0 when missing or not a number). */
    @JvmStatic
    fun getLogRecord(intent: Intent?): LogRecordBean {
        val page = intent?.getStringExtra(EXTRA_PAGE) ?: ""
        val source = intent?.getStringExtra(EXTRA_SOURCE) ?: ""
        val position = intent?.getStringExtra(EXTRA_POSITION)?.toIntOrNull() ?: 0
        return LogRecordBean(page, source, position)
    }

    /** A link as a push opens it: the link itself, with surrounding blanks removed. */
    @JvmStatic
    fun parseUrl(url: String?): String = url?.trim() ?: ""

    /** The player link with the player's log page and source as query parameters. */
    @JvmStatic
    fun buildPlayUrl(url: String?, config: PlayerConfig?): String {
        val log = config?.logRecord
        return appendParams(url ?: "", mapOf(EXTRA_PAGE to log?.page, EXTRA_SOURCE to (log?.source ?: config?.source)))
    }

    /** url with the play list that it is opened from (dataSource), read back by parseSourcePlayList. */
    @JvmStatic
    fun parse(url: String?, dataSource: String?): String = appendParams(url ?: "", mapOf(EXTRA_SOURCE_PLAY_LIST to dataSource))

    private fun isTrue(intent: Intent?, name: String): Boolean {
        val extras = intent?.extras ?: return false
        return when (val value = extras.get(name)) {
            is Boolean -> value
            is String -> value.equals("true", ignoreCase = true)
            else -> false
        }
    }

    private fun appendParams(url: String, params: Map<String, String?>): String {
        if (url.isEmpty()) return url
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in params) {
            if (!value.isNullOrEmpty()) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build().toString()
    }
}
