/*
 * Serves as the base for the promotion popups and holds the bean and the owning activity. Its
 * onCreate logs an impression and installs a dismiss listener that logs a close and resets
 * LoginPromptManager. Subclasses call super.onCreate first, then call trackOpen when the user
 * follows the action. Every event goes under "promotion_popup" with the bean's id as popup_id.
 */
package com.lorrenia.quasato.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean
import com.lorrenia.quasato.user.prompt.LoginPromptManager

abstract class PromotionDialog
constructor(val bean: OpenPromotionDialogBean, mContext: Activity)
    : Dialog(mContext, R.style.PromotionDialogStyle) {

    val activity: Activity = mContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackPopup()
        // A Dialog keeps a single dismiss listener, so a subclass that sets its own listener would
        // replace the close tracking and the reset.
        setOnDismissListener {
            trackClose()
            LoginPromptManager.reset()
        }
    }

    private fun trackPopup() {
        EventLogger.getInstance().logImpression("promotion_popup", "popup", null, getTrackingParams());
    }

    fun trackOpen() {
        EventLogger.getInstance().log("promotion_popup", "open", null, getTrackingParams());
    }

    private fun trackClose() {
        EventLogger.getInstance().log("promotion_popup", "close", null, getTrackingParams());
    }

    private fun getTrackingParams(): Map<String, String> {
        return mapOf(
                "popup_id" to bean.id
        );
    }

    // On API 21 and above, the status bar is made transparent and drawn by the window, and the
    // window is then sized to fill the screen, where -1 means MATCH_PARENT.
    protected fun applyWindowFlags() {
        if (Build.VERSION.SDK_INT >= 21) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = Color.TRANSPARENT
        }
        window?.setLayout(-1, -1)
    }
}
