/*
 * Hosts a recording preview screen: each resume or un-hide checks the audio, camera and storage
 * permissions, and once they are granted it resolves an output path and initializes captureManager
 * a single time. Missing permissions are requested through PermissionsActivity, and its result
 * either finishes the host activity or continues to the same file preparation. Preview surface
 * callbacks start, resize and stop the preview on captureManager, while pause and hide stop it and
 * destroy releases it. Touches on the record button set its status, and two test buttons advance
 * the section progress bar or release the controller.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.CaptureController2
import com.quasato.lorrenia.capturelib.capture.permission.PermissionChecker
import com.quasato.lorrenia.capturelib.capture.ui.view.RecordButton
import com.quasato.lorrenia.capturelib.storage.CaptureUtils
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.framework.fragment.PrimaryFragment
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView
import java.util.Random

class CaptureFragment2 : PrimaryFragment(), RecordButton.RecListener {

    private var appContext: Context? = null
    private val spbProgressDelegate = bindView<SectionProgressBar>(R.id.spb_progress_capturelib_fragment_capture)
    private val spbProgress by spbProgressDelegate
    private val btnTestDelegate = bindView<Button>(R.id.test_button)
    private val btnTest by btnTestDelegate
    private val btnTest2Delegate = bindView<Button>(R.id.test_button2)
    private val btnTest2 by btnTest2Delegate

    /**
     * Replaced by whatever CaptureUtils.resolveFilePath returns, and the current value is passed
     * back in on each preparation attempt.
     */
    private var filePath = ""

    private val requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Only assigned in onViewCreated when a context exists; checkPermissions tests appContext
     * first, which is set in the same step, so the checker is not read before assignment.
     */
    private lateinit var permissionsChecker: PermissionChecker
    /**
     * Used both when launching PermissionsActivity and to recognise its result in
     * onActivityResult, so the two uses must stay equal.
     */
    private var permissionRequestCode = 0
    /**
     * Becomes true only when initialize succeeds; a failed initialize leaves it false so the next
     * permission check tries again.
     */
    private var fileReady = false

    val captureManager = CaptureController2()
    private val mainHandler = Handler(Looper.getMainLooper())


    private val cameraPreviewDelegate = bindView<SMRecordingPreviewView>(R.id.rpv_surface_capturelib_fragment_capture)
    private val mCameraPreview by cameraPreviewDelegate


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.capturelib_fragment_capture, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCaptureButton.setOnRecListener(this)
        mCaptureButton.isLongClickable = true

        appContext = context
        appContext?.let {
            permissionsChecker = PermissionChecker(it)
        }

        spbProgress.let {
            // At +200 per test click, 150 clicks reach this maximum.
            it.setMax(30000)
        }


        btnTest.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // nextInt(1000) yields 0 to 999, and 200 of those values are multiples of 5,
                    // so roughly one click in five (a draw of 735, for example) goes through
                    // updateProgress with true, while the rest assign progress directly.
                    val delta = Random().nextInt(1000) % 5
                    if(delta == 0){
                        spbProgress.updateProgress(spbProgress.progress + 200, true)
                    }else {
                        spbProgress.progress = spbProgress.progress + 200
                    }
                }
            })
        }

        btnTest2.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    captureManager.release()
                }
            })
        }

        mCameraPreview.setCallback(object : SMRecordingPreviewView.PreviewCallback {
            override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {
                // A null surface is ignored, so the preview only starts once a real surface
                // arrives.
                surface?.let {
                    captureManager.startPreview(it, width, height)
                }

            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
                captureManager.setRenderSize(width, height)
            }

            override fun onSurfaceDestroyed() {
                captureManager.stopPreview()
            }
        })
    }



    override fun onResume() {
        super.onResume()
        Logger.log("onResume method...")
        // Only permissions and file setup happen here; the preview itself restarts from
        // onSurfaceAvailable.
        checkPermissions()
    }

    override fun onPrimary(isPrimary: Boolean) {
        Logger.log("onPrimary method...")
    }

    override fun onPause() {
        super.onPause()
        Logger.log("onPause method...")
        captureManager.stopPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("onDestroy method...")
        captureManager.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            captureManager.stopPreview()
        } else {
            checkPermissions()
        }
    }

    private fun checkPermissions(){
        if(appContext == null)return
        // The spread operator passes the array elements as the varargs list.
        if(permissionsChecker.hasDeniedPermission(*requiredPermissions)){
            activity?.let {
                PermissionsActivity.request(it, permissionRequestCode, *requiredPermissions)
            }

        }else {
            prepareFile()
        }
    }

    private fun prepareFile(){
        val context = appContext ?: return
        // Repeated resumes skip initialization once it has succeeded.
        if(!fileReady){
            filePath = CaptureUtils.resolveFilePath(context, filePath)
            fileReady = captureManager.initialize(filePath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == permissionRequestCode){
            // A denial shows a short toast and finishes the host activity; any other result code
            // proceeds to file preparation.
            if(resultCode == PermissionsActivity.deniedResultCode()){
                Toast.makeText(appContext, "缺少权限~", Toast.LENGTH_SHORT).show()
                activity?.finish()
            }else {
                prepareFile()
            }
        }

    }

    companion object Factory {
        fun create(): CaptureFragment2 {
            return CaptureFragment2()
        }
    }

    override fun onTouchUp() {
        Logger.log("onTouchUp method...")
        // Releasing sets status 2 and pressing sets status 1; drags are only logged.
        mCaptureButton.setStatus(2)
    }

    override fun onTouchDown(downPoint: PointF) {
        Logger.log("onTouchDown method...")
        mCaptureButton.setStatus(1)
    }

    override fun onDrag(downPoint: PointF?, currentPoint: PointF?) {
        Logger.log("onDrag method...")
    }

    /**
     * Although declared after the callbacks, this delegate is created with the other properties
     * when the fragment is constructed, before onViewCreated reads mCaptureButton.
     */
    private val captureButtonDelegate = bindView<RecordButton>(R.id.rbtn_record_capturelib_fragment_capture)
    private val mCaptureButton by captureButtonDelegate

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
