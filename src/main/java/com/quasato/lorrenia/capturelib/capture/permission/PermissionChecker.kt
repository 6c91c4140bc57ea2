package com.quasato.lorrenia.capturelib.capture.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.b_2

class PermissionChecker(context: Context) {

    /**
     * The application context is kept so the checker never holds an activity.
     */
    private val appContext = context.applicationContext

    /**
     * True when at least one permission is denied; false when none are passed.
     */
    fun hasDeniedPermission(vararg permissions: String): Boolean {
        return permissions.any { isPermissionDenied(permission = it) }
    }

    private fun isPermissionDenied(permission: String): Boolean =
        b_2.b(appContext, permission) == PackageManager.PERMISSION_DENIED
}
