/*
 * Opens a link either in the installed app with package com.lorrenia.mipha or, when that app is
 * missing, in WebPage; openSoloOrWeb does nothing unless both strings are non-empty.
 */
package com.lorrenia.quasato.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.web.WebPage

object SoloJumpHelper {

    @JvmStatic
    fun openSoloOrWeb(context: Context, pkgName: String?, selfIntent: String?) {
        // Both values are required even though each branch uses only one, so null or empty in
        // either makes the call a no-op.
        if (!pkgName.isNullOrEmpty()
                && !selfIntent.isNullOrEmpty()) {
            if (ScreenUtils2.isAppInstalled("com.lorrenia.mipha")) {
                Logger2.debug("SoloJumpUtils", selfIntent)
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(selfIntent))
                    // NEW_TASK lets a non-Activity context start the activity, and pinning the
                    // package keeps the VIEW intent inside that one app; a failed start is logged,
                    // not thrown.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.`package` = "com.lorrenia.mipha"
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    Logger.logException("SoloJumpUtils", ex)
                }
            } else {
                Logger2.debug("SoloJumpUtils", pkgName)
                WebPage.start(context, pkgName)
            }
        }
    }

}
