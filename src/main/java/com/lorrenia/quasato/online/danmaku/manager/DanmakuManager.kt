package com.lorrenia.quasato.online.danmaku.manager

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.online.bean.BroadcastAnnouncementContent
import com.lorrenia.quasato.online.danmaku.DanmakuLayout

/**
 * Shows announcements (the gateway's, and a room's own such as a turntable's winner) on a room's
 * danmaku layer: the sender's name and the text, after the picture where it names a drawable
 * ("res/ID"). A tap opens the announcement's link, unless the interceptor takes it (a link to the
 * room that the user is in).
 */
class DanmakuManager(private val owner: Fragment?, private val context: Context) {

    fun interface DanmakuInterceptor {
        fun intercept(uri: String): Boolean
    }

    private var interceptor: DanmakuInterceptor? = null

    fun setInterceptor(interceptor: DanmakuInterceptor?) {
        this.interceptor = interceptor
    }

    fun showAnnouncement(layout: DanmakuLayout, content: BroadcastAnnouncementContent) {
        if (owner?.isAdded == false) {
            return
        }
        val row = TextView(context)
        row.text = listOfNotNull(content.nick?.takeIf { it.isNotEmpty() }, content.text).joinToString(": ")
        row.setTextColor(Color.WHITE)
        row.setBackgroundColor(ROW_BACKGROUND)
        val padding = (6 * context.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding / 2, padding, padding / 2)
        row.compoundDrawablePadding = padding
        content.avatar?.takeIf { it.startsWith(RES_PREFIX) }?.substring(RES_PREFIX.length)?.toIntOrNull()?.let {
            row.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0)
        }
        val link = content.link
        if (!link.isNullOrEmpty()) {
            row.setOnClickListener {
                if (interceptor?.intercept(link) != true) {
                    UrlRouter.openUrl(context, link)
                }
            }
        }
        layout.show(row)
    }

    private companion object {
        const val RES_PREFIX = "res/"
        const val ROW_BACKGROUND = 0x99000000.toInt()
    }
}
