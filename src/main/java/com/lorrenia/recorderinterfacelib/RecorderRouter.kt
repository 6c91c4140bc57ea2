/*
 * Routes recorder requests to code outside this module. Two calls go through
 * PreferenceStore.LogBridge by path string with "app" as the target. Showing a song opens a
 * song-detail deep link through UrlRouter.
 */
package com.lorrenia.recorderinterfacelib

import android.content.Context
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.bean.SMMediaBean

object RecorderRouter {
    fun checkSing(context: Context, mediaBean: SMMediaBean, b: Boolean): Boolean {
        val result = PreferenceStore.LogBridge.call("app", "/checkSing".toString(), context, mediaBean, b)
        // A null result counts as false; any other non-Boolean result makes the cast throw.
        return result != null && result as Boolean
    }

    fun updateSongTag(view: MultiTagTextView, isVideo: Boolean, singeType: Int, isChorus: Boolean, isRemix: Boolean, isColata: Boolean, isExclusive: Boolean) {
        // Arguments are passed by position, and the bridge's return value is ignored.
        PreferenceStore.LogBridge.call("app", "/updateSongTag".toString(), view, isVideo, singeType, isChorus, isRemix, isColata, isExclusive)
    }

    fun showMessage(context: Context?, id: String?, source: String?) {
        // id and source go into the URL built by DeepLinks.getSongDetailUrl.
        UrlRouter.openUrl(context, DeepLinks.getSongDetailUrl(id, source))
    }
}
