/*
 * Reports whether any of the given runtime permissions is currently denied to the app.
 */
package com.quasato.lorrenia.capturelib.capture.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionChecker(context: Context) {

    /**
     * The application context is kept rather than the caller's context, so an Activity passed in
     * is not held by this object.
     */
    private val appContext = context.applicationContext

    /**
     * Returns true as soon as one permission is denied; an empty argument list gives false.
     */
    fun hasDeniedPermission(vararg permissions: String): Boolean {
        return permissions.any { isPermissionDenied(permission = it) }
    }

    private fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED
}
