/*
 * Shares a recording video to Instagram, YouTube or Facebook. On creation it either shares
 * sourcePath directly, or shows a RecordingDownloadDialogFragment and shares once its onFinish
 * fires. Each target reads the file from resolveSharePath, which must pick the same path as the
 * branch chosen in prepareShare. The fragment removes itself after a download error or cancel,
 * after a Facebook dialog, after an activity result, or when required parameters are empty.
 * newInstance assigns every field.
 */
package com.lorrenia.quasato.share.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.FileUriUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.fragment.RecordingDownloadDialogFragment
import com.lorrenia.quasato.share.ShareFileUtils
import com.lorrenia.quasato.share.model.ShareType
import java.io.File

/**
 * 分享视频
 */
class ShareVideoFragment : BaseFragment() {

    /**
     * Used as the file to share in direct mode; otherwise it is handed to the download dialog as
     * its download path.
     */
    private var sourcePath: String? = null

    private var shareText: String? = null
    /**
     * 为 true 且下载模式不为 2 时直接分享 sourcePath，不再下载
     */
    private var downloadRequired: Boolean = false
    /**
     * 分享类型Id
     */
    private var shareTypeId: Int = 0
    /**
     * 分享标题
     */
    private var shareTitle: String? = null
    /**
     * 下载模式
     */
    private var downloadMode: Int = 0
    /**
     * 分享来源名称
     */
    private var sourceName: String? = null
    /**
     * 分享来源Id
     */
    private var sourceId: String? = null
    /**
     * 录音文件Id
     */
    private var recordingId: String? = null

    /**
     * Sharing starts as soon as the fragment is created, so all fields must be set before it is
     * added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareShare()
    }

    /**
     * 分享相关业务流程
     *
     */
    private fun prepareShare() {
        // Example: downloadRequired true with mode 0 shares directly; mode 2, or downloadRequired
        // false, goes through the download dialog.
        if (downloadRequired
            && downloadMode != 2) {
            shareDirectly() // 直接分享
        } else {
            // 需要先下载再分享
            if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(recordingId)) { // 参数无效时直接结束
                removeSelf()
                return
            }
            // The dialog is given buildVideoFileName() as its file name, which resolveSharePath
            // returns for this branch.
            showDownloadDialog(sourcePath)
        }
    }

    private fun showDownloadDialog(downloadPath: String?) {
        // Null strings become empty; this fragment's arguments and downloadRequired are forwarded,
        // and the dialog is shown as a child fragment.
        RecordingDownloadDialogFragment.newInstance(buildVideoFileName(),
            downloadPath ?: "", true, downloadMode, sourceName ?: "",
                sourceId ?: "", arguments,downloadRequired, object : RecordingDownloadDialogFragment.Callback{
                    override fun onFinish() {
                        shareByType()
                    }

                    override fun onError() {
                        showToastResId(R.string.failed_description)
                        // Uses the state-loss variant because the dialog's callback may arrive
                        // after the host has saved its state.
                        removeSelfAllowingStateLoss()
                    }

                    override fun onCancel() {
                        removeSelfAllowingStateLoss()
                    }
                }).show(childFragmentManager, "download")
    }

    private fun shareDirectly() {
        shareByType()
    }


    /**
     * Mirrors prepareShare's condition: direct mode returns sourcePath (empty if null), and the
     * download branch returns the file name given to the dialog.
     */
    private fun resolveSharePath(): String {
        return if (downloadRequired
            && downloadMode != 2) {
            sourcePath ?: ""
        } else {
            buildVideoFileName()
        }
    }

    private fun buildVideoFileName(): String {
        // Depends on recordingId, which newInstance keeps non-empty by falling back to the current
        // time in milliseconds.
        return "${ShareFileUtils.getMoviesFilePath(recordingId)}.mp4"
    }

    private fun shareByType() {
        when {
            shareTypeId == ShareType.TYPE_INSTAGRAM.typeId -> {
                shareToInstagram()
            }
            shareTypeId == ShareType.TYPE_YOUTUBE.typeId -> {
                shareToYoutube()
            }
            shareTypeId == ShareType.TYPE_FACEBOOK_VIDEO.typeId -> {
                shareToFacebook()
            }
        }
    }

    private fun shareToInstagram() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"
        val file = File(resolveSharePath())
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getUriForFile(context, file))
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Restricts the intent to the package named by the share_type_instagram resource; if no
        // activity matches, startActivityForResult throws and the failure toast below is shown.
        shareIntent.setPackage(ResourceUtils.getString(R.string.share_type_instagram))
        try {
            startActivityForResult(shareIntent, 0) // 跳转Ins
        } catch (e: Exception) {
            CommonUtils.showToast(ResourceUtils.getString(R.string.share_fail, ResourceUtils.getString(R.string.player_share_instagram)))
        }
    }

    private fun shareToYoutube() {
        val ctx = context
        if (ctx != null) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            val file = File(resolveSharePath())
            val uri: Uri? = FileUriUtils.getUriForFile(context, file)
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the shared content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // A null title gives an empty subject; otherwise the title, app name and a link built
            // from the "share" key are joined by newlines.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, if (shareTitle == null) "" else shareTitle + "\n" + AppConfig.getAppShowName() + "\n" + AppConfig.buildAppsflyerLink(shareConfigKey))
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText  ?: "")
            shareIntent.setPackage(ResourceUtils.getString(R.string.share_type_youtube))
            try {
                startActivityForResult(shareIntent, 1) // 跳转YouTube
            } catch (e: Exception) {
                CommonUtils.showToast(ResourceUtils.getString(R.string.share_fail, ResourceUtils.getString(R.string.player_share_youtube)))
            }
        }
    }

    private fun shareToFacebook() {
        val path = resolveSharePath()

        val uri: Uri = Uri.fromFile(File(path))
        val video = ShareVideo.Builder()
            .setLocalUrl(uri)
            .build()
        val content = ShareVideoContent.Builder()
            .setVideo(video)
            .build()
        val shareDialog = ShareDialog(activity!!)
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
        // Removal is posted to the view's queue so it runs after show returns; with no view,
        // nothing is posted.
        view?.post {
            removeSelfAllowingStateLoss()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removes itself when the share app returns, but only if the manager has not saved state,
        // since a normal removal after that would throw.
        if (!fragmentManager!!.isStateSaved) removeSelf()
    }

    fun disposeAll() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeAll()
    }

    private var viewCache: HashMap<String, Any>? = null

    private val shareConfigKey = "share"

    companion object ShareFragmentFactory {
        fun newInstance(shareTypeId: Int,
                        downloadRequired: Boolean?, sourcePath: String?, recordingId: String?,
                        shareTitle: String?, shareText: String?,
                        sourceName: String?, sourceId: String?,
                        args: Bundle?, downloadMode: Int):ShareVideoFragment {
            return ShareVideoFragment().apply {
                // downloadRequired is asserted non-null, so passing null throws here.
                this.downloadRequired = downloadRequired!!
                this.sourcePath = sourcePath
                this.shareTypeId = shareTypeId
                this.shareTitle = shareTitle
                this.shareText = shareText
                this.sourceName = sourceName
                this.sourceId = sourceId
                this.arguments = args
                this.downloadMode = downloadMode
                // A null or empty recordingId is replaced by the current time in milliseconds, so
                // the download file name always has an id.
                if (TextUtils.isEmpty(recordingId))
                    this.recordingId = System.currentTimeMillis().toString()
                else this.recordingId = recordingId
            }
        }
    }
}
