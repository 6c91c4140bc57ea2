/*
 * Reports whether the apps named by two share-type string resources are installed. Each app is
 * checked once through ScreenUtils2.isAppInstalled, and the answer is cached with its own flag for
 * the rest of the process.
 */
package com.lorrenia.common.utils.share

import com.lorrenia.common.R
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2

object ShareAvailability {
    private var whatsappEnabled = false
    private var whatsappChecked = false
    private var facebookVideoEnabled = false
    private var facebookVideoChecked = false

    @JvmStatic
    val isWhatsappShareEnabled: Boolean
        get() {
            // The separate flag lets a false result be cached too, so an app installed later is
            // not noticed until the process restarts.
            if (!whatsappChecked) {
                whatsappEnabled = ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.common_share_type_whatsapp))
                whatsappChecked = true
            }
            return whatsappEnabled
        }

    @JvmStatic
    val isFacebookVideoShareEnabled: Boolean
        get() {
            if (!facebookVideoChecked) {
                facebookVideoEnabled = ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.common_share_type_facebook_video))
                facebookVideoChecked = true
            }
            return facebookVideoEnabled
        }
}
