package com.quasato.lorrenia.capturelib.capture.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat

/**
 * A page with no view of its own that asks for the given runtime permissions and finishes with
 * RESULT_OK when all are granted, else with deniedResultCode().
 */
class PermissionsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions.isNullOrEmpty()) {
            setResult(RESULT_OK)
            finish()
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        setResult(if (granted) RESULT_OK else deniedResultCode())
        finish()
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 0x51

        fun request(activity: Activity, requestCode: Int, vararg permissions: String) {
            val intent = Intent(activity, PermissionsActivity::class.java)
                .putExtra(EXTRA_PERMISSIONS, arrayOf(*permissions))
            activity.startActivityForResult(intent, requestCode)
        }

        /** The result code of a page left with a permission denied. */
        fun deniedResultCode(): Int = RESULT_FIRST_USER + 1
    }
}
