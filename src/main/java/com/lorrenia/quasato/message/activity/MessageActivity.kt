/*
 * Base screen for message pages. On create it sets the layout given by layoutId, which subclasses
 * can override, and makes the toolbar's navigation button finish the activity. On every resume it
 * logs a page show event. That event combines the show params and log params supplied by the
 * subclass hooks, which default to empty maps.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

abstract class MessageActivity : BaseActivity() {
    open val layoutId: Int
        get() = R.layout.activity_message_sum

    val mRootView: RelativeLayout by bindView(R.id.root)
    val mToolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Null when the activity has no intent or the extra is absent.
     */
    val sourcePlayList: String?
        get() = intent?.getStringExtra("source_play_list")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        logPageShow()
    }

    /** Logs the page's showing, with its show params and its state's log params. */
    open fun logPageShow() {
        // Map plus keeps the right-hand value on a duplicate key, so a log param replaces a show
        // param with the same key.
        EventLogger.get().logShow(getCurrentPageName(), "page", getSourceName(), getPageShowParams() + getPageLogParams())
    }

    open fun getPageShowParams(): Map<String, Any> = emptyMap()

    open fun getPageLogParams(): Map<String, Any> = emptyMap()
}
