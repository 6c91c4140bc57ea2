/*
 * Presenter for the report screen: it loads report reasons, picks and previews screenshots,
 * validates input and posts the report as a multipart request. Chat messages from
 * setSelectedMessages are kept in messageList. Before posting, submitReport uploads each message
 * flagged needUpload one at a time and rewrites its msgUrl to the uploaded address. Those messages
 * then go out as JSON in the "extra" part. While uploads are pending, a submit call only uploads
 * and then signals onUploadFinished, and another submitReport call does the actual posting.
 */
package com.lorrenia.quasato.reported

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import java.io.File

class ReportPresenterImpl(mContext: Context) : ReportContract.ReportPresenter() {

    /**
     * Several methods cast this to ReportActivity; previewPicture does nothing when the cast
     * fails.
     */
    private var context: Context = mContext
    val presenterContext
        get() = context
    /**
     * Fetched from the application component on first use only.
     */
    val mHttpClient: HttpClient by lazy { QuasaToApplication.getAppComponent().apiClient }
    private val messageList = mutableListOf<ChatSelectBean>()
    /**
     * Loading is hidden on every outcome. A null ReasonList shows no reasons, and a null items
     * list shows an empty one.
     */
    override fun loadReasons(type: Int) {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<ReasonList>() {
            override fun onData(reasons: ReasonList?) {
                reasons?.let {
                    view?.showReportReasons(it.items ?: ArrayList())
                }
                view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                message?.run {
                    showLongToast(this)
                }
                view?.hideLoading()
            }

            override fun onNetworkError() {
                view?.hideLoading()
                showLongToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
            }
        }
        mHttpClient.fetchReportReasons(type, subscriber)
    }

    override fun setSelectedMessages(messageList: List<ChatSelectBean>) {
        // The entries are copied into the presenter's own list, so a later change to the caller's
        // list does not alter the selection; an empty argument just clears it.
        this.messageList.apply {
            clear()
            if (messageList.isNotEmpty()) {
                addAll(messageList)
            }
        }
    }

    override fun isSelectionEmpty(): Boolean {
        return messageList.isEmpty()
    }

    override fun previewPicture(position: Int) {
        (context as? ReportActivity)?.also {
            // Positions past the last screenshot are reported as missing: with 2 paths, position 2
            // gives 2 > 1 and so showPictureMissing.
            if (position > it.shotPaths.size - 1) {
                view?.showPictureMissing()
            } else {
                showPreviewFragment(it, position)
            }
        }
    }

    override fun pickImage() {
        ActionDialog(context, ResourceUtils.getString(R.string.album_manager_choose_title), object : ActionDialog.ActionDialogListener {
            override fun onTakePhoto() {
                // Stores the path that takePhoto returns in the contract's sourceId field so the
                // caller can find the captured photo later.
                sourceId = ImagePickUtils.takePhoto(context as ReportActivity)
            }

            override fun onPickImage() {
                ImagePickUtils.pickImage(context as ReportActivity)
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }

            override fun onShow() {
            }
        })
    }

    /**
     * Returns null when the crop result carries no uri.
     */
    override fun getImagePathFromCrop(data: Intent): String? {
        val dataSource = CropImage.getActivityResult(data)
        return dataSource.uri?.let { ImagePickUtils.getPathFromUri(it) }
    }

    override fun submitReport(mReportActivity: ReportActivity) {
        // Checks run in this order and stop at the first failure: a reason is always required,
        // share mode needs at least one selected chat message, and otherwise the description may
        // hold at most 200 characters.
        if (mReportActivity.selectedReasonIds.isEmpty()) {
            showLongToast(ResourceUtils.getString(R.string.Please_select_reasons))
            return
        }
        if (mReportActivity.isShareMode) {
            if (isSelectionEmpty()) {
                showLongToast(ResourceUtils.getString(R.string.please_select_chat_item))
                return
            }
        } else {
            if (mReportActivity.mEtDesc.text.length > 200) {
                showLongToast(ResourceUtils.getString(R.string.report_description_limit))
                return
            }
        }
        submitReportRequest(mReportActivity)
    }

    /**
     * Shows the full-screen browser over the report form, and the back stack entry lets Back
     * remove it again.
     */
    fun showPreviewFragment(mReportActivity: ReportActivity, position: Int) {
        val fragment = AlbumBrowserFragment2.newInstance(mReportActivity.shotPaths as ArrayList<String>, position)
        mReportActivity.supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.browser_fragment, fragment)
            .addToBackStack(null)
            .commit()
        mReportActivity.mBrowseFragmentContain.visibility = View.VISIBLE
    }

    override fun getViewClass(): Class<*> {
        return ReportContract.ReportView::class.java
    }

    /**
     * Reached only through submitReport, so at least one reason id is selected here.
     */
    private fun submitReportRequest(activity: ReportActivity) {
        // Uploading replaces posting for this call, so the report is sent only on a later
        // submitReport once nothing is pending.
        if (findPendingUpload() != null) {
            // 有文件未上传就先上传
            uploadPendingMessage()
            return
        }
        // 格式化reason ids
        val reasonIds = activity.selectedReasonIds.toString().run { substring(1, length - 1) }

        val bodyMap = mutableMapOf<String, RequestBody>()
        bodyMap.put("report_type", ReportHelper.createTextBody(activity.reportType.toString()))
        bodyMap.put("reason_ids", ReportHelper.createTextBody(reasonIds))
        bodyMap.put("desc", ReportHelper.createTextBody(activity.mEtDesc.text.toString()))
        bodyMap.put("id", ReportHelper.createTextBody(activity.reportSource))

        // sm_id is sent only when non-empty, and recording_id and sm_type are sent only with a
        // recording id.
        if (activity.smId.isNotEmpty()) {
            bodyMap.put("sm_id", ReportHelper.createTextBody(activity.smId))
        }

        if (messageList.isNotEmpty()) {
            // After the uploads, each message's msgUrl holds its uploaded address, and that
            // address is what gets serialized here.
            bodyMap.put("extra", ReportHelper.createTextBody(Gsons.defaultGson().toJson(messageList)))
        }

        val logger = hashMapOf<String, Any?>()

        logger["report_type"] = activity.reportType.toString()
        logger["reason_ids"] = reasonIds
        logger["desc"] = activity.mEtDesc.text.toString()
        logger["id"] = activity.reportSource

        // The log map mirrors the text parts but leaves out pictures, extra and the sm and
        // recording fields.
        logger["adult_content"] = BaseUserModel.getAdultContentLogType(activity.reportSourceGrade)

        if (activity.recordingId.isNotEmpty()) {
            bodyMap.put("recording_id", ReportHelper.createTextBody(activity.recordingId))
            bodyMap.put("sm_type", ReportHelper.createTextBody(activity.smType))
        }
        // The cast requires the activity to implement LogParamsInterface.
        EventLogger.getInstance().log((activity as LogParamsInterface).getCurrentPageName(), "submit", activity.getSourceName(), logger)

        if (activity.shotPaths.isNotEmpty()) {
            activity.shotPaths.forEach {
                val shotFile = File(it)
                if (shotFile.exists()) {
                    // Missing files are skipped without notice. Two paths with the same file name
                    // share one key, so the later file replaces the earlier one.
                    bodyMap["picture_${shotFile.name}"] = ReportHelper.createImageBody(shotFile)
                }
            }
        }
        postReport(activity, bodyMap)
    }

    private fun postReport(activity: ReportActivity, bodyMap: Map<String, RequestBody>) {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse) {
                view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.comment_report_success_default))
                // Runs before finish so the event uses the type and id stored by the last
                // startReport.
                ReportHelper.notifyReportSuccess()
                activity.finish()
            }

            override fun onFinish() {
                // This runs after any outcome and refreshes the current user when the source has a
                // positive grade and the user is adult; with no current user nothing is refreshed.
                if (activity.reportSourceGrade > 0 && UserManager.getCurrentUser()?.isAdult() ?: false) {
                    UserManager.getCurrentUserObservable().subscribeIgnoringErrors()
                }
            }


            override fun showError(code: Int, message: String?) {
                message?.run {
                    showLongToast(this)
                }
                view?.hideLoading()
            }

            override fun onNetworkError() {
                view?.hideLoading()
                showLongToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        // Error paths hide loading and toast but keep the activity open, so the user can submit
        // again.
        view?.showLoading()
        mHttpClient.postReport(bodyMap, subscriber)
    }

    /**
     * Returns the first selected message still flagged for upload, or null when none is flagged.
     */
    private fun findPendingUpload(): ChatSelectBean? {
        if (messageList.isEmpty()) {
            return null
        }
        return messageList.find {
            it.needUpload
        }
    }

    /**
     * Each pass uploads at most one message on the io thread. onComplete then rechecks and starts
     * another pass until none is flagged. An error ends the chain and leaves that message flagged,
     * so the next submitReport retries it.
     */
    private fun uploadPendingMessage() {
        view?.showLoading()
        val observable = object : BaseObserver<ChatSelectBean>() {
            override fun onComplete() {
                if (findPendingUpload() == null) {
                    view?.hideLoading()
                    view?.onUploadFinished()
                } else {
                    uploadPendingMessage()
                }
            }

            override fun onSuccess(chatSelectBean: ChatSelectBean) {
            }

            override fun onError(e: Throwable) {
                showToast(ResourceUtils.getString(R.string.change_cover_failed))
                view?.hideLoading()
            }
        }

        Observable.create(ObservableOnSubscribe<ChatSelectBean> {
            try {
                // With nothing pending, the stream just completes and onComplete reports the
                // upload as finished.
                findPendingUpload()?.also { message ->
                    var fileInfo: FileInfo? = null
                    // 是否是图片（用来删除临时文件）
                    var isTempImage = false
                    when (message.msgType) {
                        // Audio messages upload the file at msgUrl directly as AMR; an absent
                        // msgUrl becomes an empty path.
                        2 -> {
                            fileInfo = FileInfo(
                                businessType = "report",
                                contentType = "audio/amr",
                                path = message.msgUrl ?: ""
                            )
                        }
                        1 -> {
                            val tempPath = FileUtils.getTempDir(App.INSTANCE).absolutePath + File.separator + "report_temp_image"
                            // Blocking until the bitmap loads is allowed only because the stream
                            // subscribes on Schedulers.io.
                            val bitmap = ImageLoader2.with(App.INSTANCE).asBitmap().load(message.msgUrl).submit().get()
                            // An image that cannot load is unflagged without uploading, so the
                            // next pass moves on to the following message.
                            if (bitmap == null) {
                                message.needUpload = false
                                it.onNext(message)
                                it.onComplete()
                                return@ObservableOnSubscribe
                            }
                            // Every image pass writes the same temp path, because one upload
                            // completes before the next pass starts.
                            BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, File(tempPath))
                            fileInfo = FileInfo(
                                businessType = "report",
                                contentType = "image/jpeg",
                                path = tempPath
                            )
                            isTempImage = true
                        }
                    }
                    // With no FileInfo no callback fires, so the pass never completes and loading
                    // stays shown.
                    fileInfo?.let { info ->
                        FileUploader.uploadFile(info, object : UploadCallback {
                            override fun onFailure(taskId: Long, code: Int, errorMsg: String?) {
                                if (isTempImage) {
                                    FileUtils.deleteFile(info.path)
                                }
                                // 上传失败，删除临时缓存文件
                                it.onError(RuntimeException("file upload failed"))
                            }

                            override fun onProgress(taskId: Long, progress: Long, total: Long) {
                            }

                            override fun onSuccess(taskId: Long) {
                                if (isTempImage) {
                                    // 上传成功，删除临时缓存文件
                                    FileUtils.deleteFile(info.path)
                                }
                                // Unflagging the message and swapping in the uploaded URL stops
                                // findPendingUpload from choosing it again.
                                message.needUpload = false
                                message.msgUrl = FileUploader.getUploadUrl(taskId)
                                it.onNext(message)
                                it.onComplete()
                            }

                        })
                    }
                } ?: it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable)
    }
}
