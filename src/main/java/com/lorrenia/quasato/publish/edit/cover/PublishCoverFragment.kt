/*
 * Hosts the cover editor of the publish flow: it reads a PublishRecordBean from its arguments,
 * picks one cover view by media type, and lets that view ask for a new photo through
 * onPickPhotoClicked. A camera or album choice goes out as an activity request and comes back
 * through onActivityResult. It is then sent to a square crop screen with request 203, and the
 * cropped file is handed to the cover view. pickSource carries the source that started the crop
 * across these results so tracking can report it, and the CoverSource getters expose the outcome.
 */
package com.lorrenia.quasato.publish.edit.cover

import android.app.Activity
import com.lorrenia.quasato.utils.MediaTypeUtils
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.publish.ClipImageActivity
import com.lorrenia.quasato.publish.request.PublishTracker
import io.reactivex.Observable

class PublishCoverFragment : MvpPageFragment<CoverContract.Presenter, CoverContract.View>(),
    CoverContract.View,
    CoverSource,
    CoverInteraction {

    private var publishRecordBean: PublishRecordBean? = null
    private var isVideo = false
    /**
     * Tracking source of the last successful crop: 2 after an album crop, 1 after a camera crop, 0
     * before any; onResetClicked leaves it unchanged.
     */
    private var cropResult = 0
    /**
     * Set by applyCover and cleared by onResetClicked; isCoverShown returns it.
     */
    private var isCropped = false //是否裁剪过
    /**
     * File path the camera was told to write to; it is read back when the camera result arrives.
     */
    private var cropSourcePath: String? = null
    /**
     * Set in onCreateView, so it stays null before the view exists or when there is no context.
     */
    private var coverView: CollabCoverView? = null
    private var songId: String? = ""
    private var mediaType: String? = ""

    //来源 0：初始化 1：相册 2：摄像头
    private var pickSource = -1

    override fun createPresenter(): CoverContract.Presenter {
        return CoverPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one newInstance writes.
        publishRecordBean = arguments?.getParcelable("publish_record_bean")
        mediaType = publishRecordBean?.mediaType
        songId = publishRecordBean?.songId
        isVideo = MediaTypeUtils.isVideo(mediaType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when the fragment has no context; an unknown or null mediaType falls
        // back to the solo layout.
        return context?.let {
            when (mediaType) {
                "audio", "audio_freestyle" -> {
                    createSoloView(it)
                }
                "hook", "video_native", "video_freestyle" -> {
                    createVideoView(it)
                }
                "audio_collab_invite" -> {
                    createCollabInviteView(it)
                }
                "audio_collab_join" -> {
                    createCollabJoinView(it)
                }
                "video_collab_invite",
                "video_collab_join" -> {
                    createVideoView(it)
                }
                else -> {
                    createSoloView(it)
                }
            }
        }
    }

    /**
     * Each create method stores the new view as coverView and registers this fragment as its
     * interaction before returning it, so clicks reach onPickPhotoClicked.
     */
    private fun createSoloView(context: Context): View {
        val v = SoloCoverView(context)
        coverView = v
        coverView?.setInteraction(this)
        return v
    }

    private fun createVideoView(context: Context): View {
        val v = VideoCoverView(context)
        coverView = v
        coverView?.setInteraction(this)
        return v
    }

    private fun createCollabInviteView(context: Context): View {
        val v = StartCollabCoverView(context)
        coverView = v
        coverView?.setInteraction(this)
        return v
    }

    private fun createCollabJoinView(context: Context): View {
        val v = CollabCoverLayout(context)
        coverView = v
        coverView?.setInteraction(this)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so coverView already holds the view chosen there.
        coverView?.setData(publishRecordBean)
    }

    /**
     * Called by the cover view; canReset is true once a new cover is being shown.
     */
    override fun onPickPhotoClicked(canReset: Boolean) {
        val dialogTitle = ResourceUtils.getString(R.string.recording_publish_change_cover)
        val listener = object : ActionDialog.ActionDialogListener {
            override fun onTakePhoto() {
                // Keeps the returned path so openCameraCrop can find the photo after the camera
                // returns.
                cropSourcePath = ImagePickUtils.takePhotoFromFragment(this@PublishCoverFragment)
            }

            override fun onPickImage() {
                ImagePickUtils.pickImageFromFragment(this@PublishCoverFragment)
            }

            override fun onCancel() {

            }

            override fun onReset() {
                //重置
                onResetClicked()
            }

            override fun onRestoreDefault() {
                //重置
                onResetClicked()
            }
        }
        // Dialog mode is 1 when a reset is possible and the media is not video, else 0; for
        // example, canReset true on a video gives 0.
        activity?.let {
            ActionDialog(
                it,
                dialogTitle,
                if (canReset && !isVideo) 1 else 0,
                listener
            )
        }
    }

    /**
     * Both reset options land here; this clears the crop flag and lets the view go back to the
     * cover given in setData.
     */
    private fun onResetClicked() {
        isCropped = false
        coverView?.restoreOldCover()
    }


    private fun applyCover(uri: Uri?) {
        isCropped = true
        coverView?.showPhotoCover(uri?.path)
    }

    /**
     * Only OK and canceled results are handled; any other result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                dispatchActivityResult(requestCode, data)
            }
            Activity.RESULT_CANCELED -> {
                trackResult(requestCode)
            }
        }
    }

    // Request codes: 1 = album, 2 = camera, 203 = crop
    private fun dispatchActivityResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                onGalleryResult(data)
            }
            2 -> {
                // The camera returns no data, so the photo is read from cropSourcePath.
                openCameraCrop()
            }
            203 -> {
                onCropResult(data)
            }
        }
    }

    /**
     * Canceled requests are tracked as "none". The tracking code is 2 for album and 1 for camera,
     * the reverse of pickSource, so a canceled crop that started from the album (pickSource 1)
     * reports 2.
     */
    private fun trackResult(requestCode: Int) {
        when (requestCode) {
            1 -> {
                PublishTracker.trackCoverResult(null, songId, 2, "none")
            }
            2 -> {
                PublishTracker.trackCoverResult(null, songId, 1, "none")
            }
            203 -> {
                when (pickSource) {
                    //相册跳转过来的裁剪
                    1 -> {
                        PublishTracker.trackCoverResult(null, songId, 2, "none")
                    }
                    //像机跳转过来的裁剪
                    2 -> {
                        PublishTracker.trackCoverResult(null, songId, 1, "none")
                    }
                }
            }
        }
        // Clears the source after any cancel, so a later crop result reports no source.
        pickSource = 0
    }

    private fun openCameraCrop() {
        pickSource = 2
        val path = cropSourcePath
        // Nothing is cropped if no path was saved or the path gives no Uri.
        if (!path.isNullOrEmpty()) {
            val uri = FileUtils.getUriFromPath(path)
            if (uri != null) {
                startCrop(uri)
            }
        }
    }

    private fun onGalleryResult(data: Intent?) {
        pickSource = 1
        val uri = data?.data
        if (uri != null) {
            startCrop(uri)
        }
    }

    private fun onCropResult(data: Intent?) {
        // Reports success with the same reversed mapping and remembers it in cropResult; for
        // example, pickSource 2 (camera) gives cropResult 1.
        when (pickSource) {
            1 -> {
                cropResult = 2
                PublishTracker.trackCoverResult(null, songId, 2, "success")
            }
            2 -> {
                cropResult = 1
                PublishTracker.trackCoverResult(null, songId, 1, "success")
            }
        }
        // The cropped image Uri comes from the crop library's result; a missing result passes a
        // null path to the view.
        val activityResult = CropImage.getActivityResult(data)
        val resultUri = activityResult?.uri
        pickSource = 0
        applyCover(resultUri)
    }

    private fun startCrop(uri: Uri) {
        (context as? Activity)?.let {
            // Square crop, output sized 640 by 640 and written as PNG; the intent targets
            // ClipImageActivity instead of the library's own screen.
            val crop = CropImage.activity(uri)
                .setAspectRatio(1, 1)
                .setRequestedSize(640, 640)
                .setOutputCompressQuality(70)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .getIntent(it, ClipImageActivity::class.java)
            var borderMode = 0
            var tips: String? = null
            // Only the collab audio modes get border mode 2 and a tip; all others send 0 and a
            // null tip.
            when (mediaType) {
                "audio_collab_join" -> {
                    borderMode = 2
                    tips = ResourceUtils.getString(R.string.clip_join_collab_cover_tips)
                }
                "audio_collab_invite" -> {
                    borderMode = 2
                    tips = ResourceUtils.getString(R.string.clip_start_collab_cover_tips)
                }
            }
            crop.putExtra("clip_image_border_mode", borderMode)
            crop.putExtra("clip_image_tips", tips)
            // Started from the fragment so the 203 result returns to onActivityResult here.
            this.startActivityForResult(crop, 203)
        }
    }

    /**
     * True once the view shows a newly picked cover, false while it shows the starting cover.
     */
    override fun isCoverReady(): Boolean {
        return coverView?.isShowBackToOldCover() ?: false
    }

    override fun getCoverPathStream(): Observable<String> {
        // Emits an error instead of completing empty when no cover view was created.
        return coverView?.getCoverPath() ?: Observable.error(
            IllegalStateException(
                " mICoverView is null"
            )
        )
    }

    /**
     * Returns the crop tracking source, 1 or 2, or 0 if no crop has succeeded.
     */
    override fun getDefaultCoverRes(): Int {
        return cropResult
    }

    override fun isCoverShown(): Boolean {
        return isCropped
    }

    companion object {
        /**
         * Puts the bean, possibly null, under the key that onCreate reads.
         */
        fun newInstance(bean: PublishRecordBean?): PublishCoverFragment {
            val fragment = PublishCoverFragment()
            val bundle = Bundle()
            bundle.putParcelable(
                "publish_record_bean",
                bean
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
