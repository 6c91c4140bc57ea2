package com.lorrenia.quasato.locker.recommend

import android.content.Context
import com.lorrenia.quasato.QuasaToApplication

/**
 * Recommendations on the lock screen: allowed when the server's lock settings allow them.
 */
object RecommendLocker {
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        QuasaToApplication.getApplicationComponent().appSettings.lockConfig?.recommendEnabled == true
}
