/*
 * Reads content OneLink parameters into AppPreferences and decides the content language.
 * handleContentOneLink first lets parseContentOneLink check the host and store language_code and
 * song_id. On a match, the stored OneLink language is applied immediately only if the first-run
 * language screen has not yet been opened. Any other link is asked through DeepLinks.BUILDER for a
 * language code, which becomes preferContentLanguage when non-empty.
 */
package com.lorrenia.quasato.growth

import android.net.Uri
import com.lorrenia.common.utils.LanguageUtils
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger

object ContentOneLinkHandler {

    @JvmStatic
    fun handleContentOneLink(link: String) {
        var isContentOneLink = parseContentOneLink(link)
        if (isContentOneLink) {
            Logger.info("handleContentOneLinkLink")
            // 用户还没有进入过首次语言页面时，如果匹配到了语言，直接切换
            if (!AppPreferences.hasJump2NuxLanguageActivity) {
                // Uses the language stored by parseContentOneLink, or an earlier stored one when
                // the link had no language_code; needContentLanguageSet is cleared only on
                // success.
                if (LanguageUtils.applyLanguage(AppPreferences.oneLinkPreferContentLanguage, false)) {
                    Logger.info("setPreferLanguage success")
                    AppPreferences.needContentLanguageSet = false
                } else {
                    Logger.info("not setPreferLanguage ")
                }
            } else {
                Logger.info("hasJump2NuxLanguageActivity")
            }
        } else {
            val code = DeepLinks.BUILDER.getContentLanguageFromUrl(link)
            if (!code.isNullOrEmpty()) {
                AppPreferences.preferContentLanguage = code
                Logger.info("set preferContentLanguage: code = $code")
            }

        }

    }

    /**
     * Returns true only for host appsflyer_content_onelink_link when reading parameters throws
     * nothing; absent parameters keep earlier stored values, so a link with only song_id still
     * returns true.
     */
    private fun parseContentOneLink(link: String): Boolean {
        try {
            val targetUri = Uri.parse(link)
            if ("appsflyer_content_onelink_link" == targetUri.host) {
                try {
                    // 获取语言参数
                    val languageCode: String? = targetUri.getQueryParameter("language_code")
                    if (languageCode != null) {
                        AppPreferences
                            .oneLinkPreferContentLanguage = languageCode
                    }

                    // 广告推荐歌曲
                    val songId: String? = targetUri.getQueryParameter("song_id")
                    if (songId != null) {
                        AppPreferences
                            .adSongId = songId
                    }

                } catch (e: Exception) {
                    Logger.error("parse content one link params error", e)
                    return false
                }
            } else {
                return false
            }
            return true
        } catch (e: Exception) {
            Logger.error("parse content one link error", e)
        }
        return false
    }
}
