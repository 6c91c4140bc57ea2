/*
 * Gives BaseDanMuAnimView a single TextView as content, then fills it with the bean's name and
 * text.
 */
package com.lorrenia.quasato.online.view.anim.danmu.animview

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean

/**
 * A danmaku line as plain text: the user's name and what was said.
 */
class DefaultDanMuView(context: Context) : BaseDanMuAnimView(context) {

    override fun createContentView(bean: DanMuAnimBean?): View? = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
        val padding = DensityUtils.dp2px(8f)
        setPadding(padding, padding / 2, padding, padding / 2)
        setBackgroundColor(0x66000000)
        // Here this is the TextView, so it adds itself as a child of the danmaku view before being
        // returned.
        addView(this)
    }

    override fun bindContentView(view: View, bean: DanMuAnimBean?) {
        // A missing or empty name shows the text alone; otherwise the line reads "name: text".
        val name = bean?.userInfo?.nickName
        (view as TextView).text = if (name.isNullOrEmpty()) bean?.text else "$name: ${bean?.text}"
    }
}
