/*
 * Turns deferred deep links into AppPreferences values and exposes the stored first start tab and
 * moment tab id as properties. handleContentDeferredLink and handleVideoDeferredLink each accept
 * only their own host, copying known query parameters and returning true. They return false on
 * another host or on a parameter read failure. Only the content link's first_start_tab is mapped,
 * through applyFirstStartTab, to a main tab and moment tab id.
 */
package com.lorrenia.quasato.growth

import android.net.Uri
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger

object DeferredLinkHandler {

    /**
     * @return the first start tab stored from a deferred link, or null if none is set
     */
    @JvmStatic
    var pendingTab: String?
        get() {
            val mainTab = AppPreferences.adFirstStartMainTab
            // An empty stored string, which the setter writes for null or empty input, is reported
            // as null.
            return if (mainTab.isEmpty()) null else mainTab
        }
        set(value) {
            if (value.isNullOrEmpty()) {
                AppPreferences.adFirstStartMainTab = ""
            } else {
                AppPreferences.adFirstStartMainTab = value
            }
        }

    /**
     * same as [pendingTab]
     */
    @JvmStatic
    var pendingPosition: Int
        get() = AppPreferences.adFirstStartMomentTabId
        set(value) {
            AppPreferences.adFirstStartMomentTabId = value
        }

    @JvmStatic
    fun handleContentDeferredLink(targetUri: Uri): Boolean {
        if ("facebook_content_deferred_link" == targetUri.host) {
            // Values written before an exception stay stored even though false is returned.
            try {
                // 是否展示应用内引导页
                val showGuide: String? = targetUri.getQueryParameter("show_guide")
                if (showGuide != null) {
                    // Only exactly 1 or 0 change adShowGuide; any other value leaves the stored
                    // flag as it was.
                    when {
                        "1" == showGuide -> AppPreferences.adShowGuide = true
                        "0" == showGuide -> AppPreferences.adShowGuide = false
                    }
                }

                // 广告类型
                val adType: String? = targetUri.getQueryParameter("ad_type")
                if (adType != null) {
                    AppPreferences.adContentType = adType
                }

                // 获取语言参数
                val languageCode: String? = targetUri.getQueryParameter("language_code")
                if (languageCode != null) {
                    AppPreferences.preferContentLanguage = languageCode
                }

                // 歌曲id
                val songId: String? = targetUri.getQueryParameter("sm_id")
                // sm_id goes to adContentId, while song_id below goes to adSongId, the same key
                // ContentOneLinkHandler writes.
                if (songId != null) {
                    AppPreferences.adContentId = songId
                }

                // 广告推荐歌曲
                val adSongId: String? = targetUri.getQueryParameter("song_id")
                if (adSongId != null) {
                    AppPreferences.adSongId = adSongId
                }

                // 广告推荐用户
                val uid: String? = targetUri.getQueryParameter("uid")
                if (uid != null) {
                    AppPreferences.adNearbyRecommendUserId = uid
                }

                val startTab = targetUri.getQueryParameter("first_start_tab")
                if (startTab != null) {
                    applyFirstStartTab(startTab)
                }
            } catch (e: Exception) {
                Logger.error("get content deferred link params error", e)
                return false
            }
        } else {
            return false
        }
        return true
    }

    @JvmStatic
    fun handleVideoDeferredLink(targetUri: Uri): Boolean {
        if ("facebook_nutw_deferred_link" == targetUri.host) {
            try {
                // The FaceBook flag is set as soon as the host matches, before any parameter is
                // read.
                AppPreferences.isFromFaceBook = true
                // 是否展示应用内引导页
                val showGuide: String? = targetUri.getQueryParameter("show_guide")
                if (showGuide != null) {
                    when {
                        "1" == showGuide -> AppPreferences.adShowGuide = true
                        "0" == showGuide -> AppPreferences.adShowGuide = false
                    }
                }

                // 歌曲id
                val songId: String? = targetUri.getQueryParameter("sm_id")
                if (songId != null) {
                    AppPreferences.adContentId = songId
                }
            } catch (e: Exception) {
                Logger.error("get video deferred link params error", e)
                return false
            }
        } else {
            return false
        }
        return true
    }

    @JvmStatic
    private fun applyFirstStartTab(startTab: String) {
        // Unknown values change nothing; sing and party set only the main tab, so a moment tab id
        // from an earlier link remains.
        when (startTab) {
            "moment_nearby" -> {
                AppPreferences.adFirstStartMainTab = "moment"
                AppPreferences.adFirstStartMomentTabId = 3
            }
            "moment_popular" -> {
                AppPreferences.adFirstStartMainTab = "moment"
                AppPreferences.adFirstStartMomentTabId = 2
            }
            "sing" -> AppPreferences.adFirstStartMainTab = "sing"
            "party" -> AppPreferences.adFirstStartMainTab = "party"
        }
    }
}
