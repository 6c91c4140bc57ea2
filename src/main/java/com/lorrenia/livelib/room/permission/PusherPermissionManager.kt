/*
 * Requests audio, camera and storage permissions for the host activity and reports the outcome to
 * a listener. A PermissionHelper is created on first request and reused. While permissions are
 * missing, a RecordingPermissionFragment is added to the host's root layout. It is removed when
 * permissions are granted or when the app settings screen is opened. The host must forward
 * onRequestPermissionsResult here, and call release when done, after which every method has
 * nothing to act on.
 */
package com.lorrenia.livelib.room.permission

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.recorder.effect.PermissionHelper

class PusherPermissionManager(private var activity: FragmentActivity?, private var listener: PermissionListener?) {

    interface PermissionListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    companion object {

    }

    /**
     * Created once in requestPermissions; its callback decides between reporting success and
     * sending the user to app settings.
     */
    private var permissionHelper: PermissionHelper? = null

    /**
     * Non-null exactly while this manager's fragment has been added and not removed, which guards
     * against adding it twice.
     */
    private var permissionFragment: RecordingPermissionFragment? = null
    private var fragmentManager: FragmentManager? = null

    private val tag = "LiveRoomPusherPermissionManager"

    /**
     * 释放资源
     */
    fun release() {
        // Drops every reference, including activity and listener, so no callback reaches the
        // listener after this.
        permissionHelper = null
        permissionFragment = null
        fragmentManager = null

        activity = null
        listener = null
    }

    fun requestPermissions() {
        if (permissionHelper == null) {
            // With a null activity no helper is created, and the non-null assertion below then
            // throws.
            activity?.run {
                permissionHelper = PermissionHelper.create(
                        this,
                        object : PermissionHelper.PermissionCallback {
                            override fun onPermissionsGranted(permissionsGranted: Set<String>) {
                                permissionHelper?.run {
                                    // Only a fully granted set reports success; a partial grant
                                    // with rationale still allowed is ignored, leaving the
                                    // fragment in place.
                                    when {
                                        isGranted() -> {
                                            handlePermissionsGranted()
                                        }
                                        // The system will no longer prompt, so the settings screen
                                        // is the only way left to grant.
                                        !shouldShowRationale() -> {
                                            // 不再提示
                                            openAppSettings()
                                        }
                                    }
                                }
                            }

                            // Denial opens settings and releases the helper, though the field
                            // keeps its reference for later retries.
                            override fun onPermissionsDenied() {
                                openAppSettings()
                                permissionHelper?.release()
                            }
                        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        when {
            // Already-granted permissions skip the fragment and go straight to the listener.
            !permissionHelper!!.isGranted() -> showPermissionFragment()
            else -> handlePermissionsGranted()
        }
    }

    private fun showPermissionFragment() {
        if (fragmentManager == null) {
            fragmentManager = activity?.supportFragmentManager
        }

        if (permissionFragment == null) {
            // Added with tag "permission" into R.id.root_layout; commitAllowingStateLoss lets the
            // commit go through even after the host's state was saved.
            val fragment = RecordingPermissionFragment.newInstance(2)
            fragmentManager!!.beginTransaction().add(R.id.root_layout, fragment, "permission").commitAllowingStateLoss()
            permissionFragment = fragment
        }
    }

    fun removePermissionFragment() {
        if (fragmentManager == null) {
            fragmentManager = activity?.supportFragmentManager
        }
        // Without an added fragment, only the reference is reset and no transaction runs.
        permissionFragment?.run {
            fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        permissionFragment = null
    }

    fun isPermissionFragmentShown() = permissionFragment != null

    fun retryPermissions() {
        // Inside run, this is the helper, so the retry asks the helper to request again rather
        // than recreating it; without a helper the full request path runs.
        permissionHelper?.run {
            when {
                isGranted() -> handlePermissionsGranted()
                else -> this.requestPermissions()
            }
        } ?: requestPermissions()
    }

    fun openAppSettings() {
        Logger2.log(tag, "showPermissionRefused")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity?.packageName, null))
        // Request code 10001 marks the settings return in the host's onActivityResult; the
        // fragment is removed right away, not on return.
        activity?.startActivityForResult(intent, 10001)
        removePermissionFragment()
    }

    fun handlePermissionsGranted() {
        removePermissionFragment()
        listener?.onPermissionGranted()
    }

    /**
     * Not called from within this class; the host decides when denial is final.
     */
    fun notifyPermissionDenied() {
        listener?.onPermissionDenied()
    }

    /**
     * Without this forwarding the helper never learns the dialog result and neither callback
     * fires.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
