/*
 * Opens the camera or configures the PhotoAlbum picker, chosen by a "mediaType" string extra,
 * after asking for the matching runtime permission. If the permission is denied it shows a dialog
 * and finishes. In the camera branch the path from ImagePickUtils.takePhoto is kept in mediaPath.
 * A RESULT_OK with request code 2 later sends that file to publish if it exists. The album branch
 * logs a page-open event and finishes right away. lastResultCode remembers the last successful
 * request code, so a cancel with code 203 repeats the matching pick.
 */
package com.quasato.lorrenia.capturelib

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.permission.request.PermissionRequester
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.PhotoAlbum
import com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl
import com.lorrenia.photoalbum.filter.ImageSizeFilter
import com.lorrenia.photoalbum.filter.VideoDurationFilter
import com.lorrenia.photoalbum.internal.entity.AlbumConfig
import com.lorrenia.recorderinterfacelib.bean.PublishMediaBean
import java.io.File
import java.util.EnumSet

class SMMediaBridgeActivity : BaseActivity() {

    /**
     * openSelectedMedia acts only when this is non-empty; it is filled by takePhoto.
     */
    private var mediaPath: String = ""
    /**
     * Holds -1 until a RESULT_OK arrives, then that result's request code. It is read when a
     * cancel with code 203 comes in.
     */
    private var lastResultCode: Int = -1

    fun onBridgeReady() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capturelib_activity_empty)
        // The extra is a string parsed to Int. Any value other than 1, including a missing extra,
        // takes the album branch.
        val mediaType = intent.getStringExtra("mediaType")?.toInt()
        if (mediaType != null && mediaType == 1) {
            requestPermission(Manifest.permission.CAMERA) {
                mediaPath = ImagePickUtils.takePhoto(this)
            }
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // Allows JPEG, PNG, GIF and MP4. The size filter limit is 20 * 1024 * 1024 =
                // 20,971,520 bytes, shown to the user as "20M". Up to 9 items can be selected, in
                // 4 columns, with request code -1.
                PhotoAlbum.from(this)
                    .mimeTypes(imageTypes).countable(true)
                    .filter(
                        ImageSizeFilter(
                            20 * 1024 * 1024,
                            ResourceUtils.getString(R.string.capturelib_photo_too_large_v2, "20M")
                        )
                    ).filter(VideoDurationFilter())
                    .config(
                        AlbumConfig(
                            true,
                            FileUtils.getTempDir(this@SMMediaBridgeActivity),
                            "Camera",
                            AppConfig.appName
                        )
                    )
                    .showCamera(true)
                    .theme(R.style.capturelib_QuasaToAlbumStyle)
                    .maxSelectable(9).spanCount(4).requestCode(-1)
                    .thumbnailRatio(0.5f)
                    .imageLoader(ImageLoaderImpl())
                    .listeners(
                        CaptureMediaValidator(), GalleryLauncher(), CaptureEditLauncher()
                    )
                // Logs a gallery page_open event tagged with the current page from StateManager.
                EventLogger.getInstance().logEvent(
                    "gallery",
                    "page_open",
                    "activity",
                    StateManager.getInstance().currentPage,
                    null
                )
                // The activity finishes inside the grant callback, straight after setting up the
                // picker.
                finish()
            }
        }
    }

    private fun requestPermission(permission: String, onGranted: () -> Unit) {
        // The subscription is added to the activity's disposables. On denial the dialog is shown
        // with argument 0, then the activity finishes.
        addDisposable(PermissionRequester(this).request(permission).subscribe { granted ->
            if (granted)
                onGranted.invoke()
            else{
                LocationPermissionUtils.showDeniedDialog(this, 0)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result records its request code. Only code 2 opens the taken media; every other
        // code finishes.
        if (resultCode == Activity.RESULT_OK) {
            lastResultCode = requestCode
            if (requestCode == 2) {
                openSelectedMedia()
            } else {
                finish()
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel with code 203 repeats the last successful action: 2 takes a new photo, 3
            // picks a media file, and anything else finishes. A cancel with any other code
            // finishes.
            if (requestCode == 203) {
                when (lastResultCode) {
                    2 -> {
                        mediaPath = ImagePickUtils.takePhoto(this)
                    }
                    3 -> {
                        ImagePickUtils.pickMediaFile(this)
                    }
                    else -> {
                        finish()
                    }
                }
            } else {
                finish()
            }

        }

    }

    private fun openSelectedMedia() {
        // With an empty mediaPath the method returns without finishing. An existing file is sent
        // to publish as a one-item list, and a missing file is logged; both of those cases then
        // finish.
        if (!TextUtils.isEmpty(mediaPath)) {
            val file = File(mediaPath)
            if (file.exists()) {
                val bean = PublishMediaBean(listOf(mediaPath), null)
                SongNavigator.jumpToPublish(this, bean)
                finish()
            } else {
                Logger2.e("capture filepath isn't exits~")
                finish()
            }
        }
    }

    fun getEntranceName(): String {
        return "post_entrance"
    }

    companion object {
        /**
         * Despite the name, this set also includes MP4 and is used as the album's MIME filter.
         */
        val imageTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.MP4)
        val videoTypes = MimeType.ofVideo()
        fun launch(context: Context?, mediaType: Int) {
            val intent = Intent(context, SMMediaBridgeActivity::class.java)
            // onCreate reads the media type as a string extra
            intent.putExtra("mediaType", mediaType.toString())
            // With a null context the intent is built but nothing is started.
            context?.startActivity(intent)
        }
    }
}
