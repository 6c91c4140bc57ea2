/*
 * Reports location as disabled whenever the secure location mode setting is anything other than
 * high accuracy.
 */
package com.lorrenia.common.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.lorrenia.framework.utils.Logger

class LocationHelper {

    companion object {
        fun isLocationDisabled(context: Context): Boolean {
            // Logs the mode first. Below KitKat, or when reading the setting throws, it returns
            // false, so location counts as enabled.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Logger.d("Location Mode : " + Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE))
                    return !(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY == Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }


    }
}
