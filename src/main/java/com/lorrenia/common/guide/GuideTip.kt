package com.lorrenia.common.guide

import android.app.Activity
import android.content.Context
import com.lorrenia.common.utils.GuideCallback
import com.lorrenia.framework.utils.ext.ActivityUtils

/**
 * A guide tip, hook to page showing and not showing
 * 页面显示引导
 */
abstract class GuideTip {

    private var callback: GuideCallback? = null

    /**
     * 上下文状态变更
     */
    fun onContextChanged(context: Context) {
        // A live Activity reports onDismiss; any other context, including a finished or destroyed
        // Activity, reports onShow.
        if (context is Activity && !ActivityUtils.isActivityFinishedOrDestroyed(context)) {
            this.callback?.onDismiss()
        } else {
            this.callback?.onShow()
        }
    }

}
