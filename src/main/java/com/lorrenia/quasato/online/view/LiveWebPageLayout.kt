package com.lorrenia.quasato.online.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.web.WebFragment

/**
 * A web page shown over a room (an event's page that the room opens by link): the page loads in a
 * web fragment inside this layout, which the room's fragment manager holds.
 */
class LiveWebPageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun loadUrl(url: String?, manager: FragmentManager) {
        if (url.isNullOrEmpty()) {
            return
        }
        visibility = VISIBLE
        manager.beginTransaction().replace(id, WebFragment.newInstance(url)).commitAllowingStateLoss()
    }
}
