package com.lorrenia.common.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

/**
 * The way to the app's page in the system settings, where the user grants a permission that was
 * denied for good; the result comes back to the fragment under the request code.
 */
object PermissionSettingUtils {

    @JvmStatic
    fun openSettings(fragment: Fragment, requestCode: Int) {
        val context = fragment.context ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            fragment.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
        }
    }
}
