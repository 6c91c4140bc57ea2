/*
 * Lets the user edit the description, location and cover of a published recording and then opens
 * the recording's page. The launcher packs the record into a composer draft. onCreate reads the
 * record back and loads its activity info, and onReady wires the text module and cover presenter
 * into the composer. On submit, the draft's topic text becomes the pending description, and the
 * cover upload (when one applies) runs before the description update. The description update
 * finishes by calling navigateToNext, which the back button also calls. Cover changes come back
 * through onActivityResult: camera or gallery images go through a square crop, and the result is
 * pushed into the cover presenter.
 */
package com.lorrenia.quasato.publish.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.collection.ArrayMap
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.RecordingActivityBean
import com.lorrenia.quasato.bean.RequestBean.UpdateRecordingDescRequest
import com.lorrenia.quasato.contentclassify.atuser.ui.AtUserActivity
import com.lorrenia.quasato.contentclassify.topic.search.ui.TopicSearchActivity
import com.lorrenia.quasato.event.PostTweetWithTopicEvent
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.lofter.composer.ComposerConfig
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.record.ComposerDraft
import com.lorrenia.quasato.lofter.composer.record.CoverPresenter
import com.lorrenia.quasato.lofter.composer.draft.DraftConverter
import com.lorrenia.quasato.lofter.composer.text.TextElementProvider
import com.lorrenia.quasato.lofter.post.PostAnalytics
import com.lorrenia.quasato.lofter.post.activity.BasePostComposeActivity
import com.lorrenia.quasato.publish.edit.location.UpdateRecordLocationActivity
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Composer screen for an existing recording; the editor, panel and content fragment come from
 * BasePostComposeActivity.
 */
class EditRecordInfoActivity : BasePostComposeActivity() {

    /**
     * Read from the "isChorusInvite" extra in onCreate and checked in navigateToNext.
     */
    private var chorusInvite = false
    /**
     * Built lazily, on the first API call, from the application component.
     */
    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    private var publishRecord: PublishRecordBean? = null
    private var recordingActivity: RecordingActivityBean? = null
    /**
     * Holds the camera output path until the camera result arrives, then the cropped or returned
     * image path; a non-blank value makes sendRecording take the cover-upload branch.
     */
    var coverPath: String? = null
    var composerPresenter: CoverPresenter? = null
        private set
    /**
     * Records where the cover came from: 1 for the camera branch, 2 for the gallery branch, and 0
     * if no image was chosen. It is passed to the upload service.
     */
    var cropSource = 0
        private set
    /**
     * Topic text taken from the draft in sendRecording, reused by the cover observer once the
     * cover step ends.
     */
    var pendingDescription: String? = null
    /**
     * Picking or taking a new photo sets this to true, and reset or remove sets it to false; the
     * value is forwarded to the upload service.
     */
    var isCoverChanged: Boolean = true // 默认值 修改过默认传TRUE

    /**
     * Hides the keyboard before the send chain starts so it does not stay over the loading state.
     */
    override fun submit() {
        KeyboardUtils.hideKeyboard(this)
        sendRecording()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the extras written by Launcher.launch, then starts loading activity info for that
        // recording id.
        intent?.let {
            chorusInvite = it.extras?.getBoolean("isChorusInvite", false) ?: false
            publishRecord = it.extras?.getParcelable<PublishRecordBean?>("bean")
            fetchRecordingActivity()
        }

    }

    override fun onResume() {
        super.onResume()
        presenter?.resetEditor()
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    /**
     * Turns the composer draft into a description and, when a cover applies, a cover upload. The
     * description update runs only after the cover stream ends, either on completion or on error.
     */
    private fun sendRecording() {
        var observable: Observable<CompositeAttachment>? = null
        observable = presenter?.draftObservable()

        // With no draft stream there is nothing to send, so the screen just closes.
        if (observable == null) {
            finish()
            return
        }

        PostAnalytics.logMediaEvent(getPageName(), getSourceName(), "send_btn", "record", null)

        // Receives the saved cover path, stores it on the record and on the pending upload task,
        // then hands it to the cover upload service.
        val baseObserver = object : BaseObserver<String>() {
            override fun onNext(path: String) {
                val coverPath = path

                showLoading()

                publishRecord?.apply {
                    this.coverImage = coverPath
                }

                updateUploadCover(coverPath)

                // The cover-ready flag is taken from the presenter at send time, and false is sent
                // when there is no presenter.
                UploadRecordingCoverService.start(
                    this@EditRecordInfoActivity,
                    publishRecord?.recordingId,
                    coverPath,
                    getSourceName(),
                    publishRecord?.songId,
                    cropSource,
                    composerPresenter?.isCoverReady() ?: false,
                    isCoverChanged)
            }

            // A failed cover step still saves the description, so the text edit is not lost.
            override fun onError(e: Throwable) {
                hideLoading()
                updateDescription(pendingDescription)
            }

            override fun onComplete() {
                hideLoading()
                updateDescription(pendingDescription)
            }
        }

        // Gets the topic text mapped from the draft and chooses between the cover path and a
        // description-only update.
        val subscriber = object : DisposableObserver<String>() {

            override fun onNext(topic: String) {
                // The cover branch runs when a cover image was picked, or for these collab,
                // native, hook and freestyle media types even without a pick. For example, an
                // "audio_collab_join" record with no picked cover still goes through getCoverPath.
                if (!coverPath.isNullOrBlank() || publishRecord?.mediaType in listOf("audio_collab_join", "video_collab_invite", "video_native", "hook", "video_freestyle", "video_collab_join")) {
                    composerPresenter?.getCoverPath()
                            ?.subscribeOn(Schedulers.io())
                            ?.doOnNext {
                                // 保存封面数据
                                RecordingManager.getInstance().setCoverPath(publishRecord?.recordingId, it)
                            }
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(baseObserver)
                    // Kept so the cover stream is disposed along with the activity's other
                    // subscriptions.
                    addDisposable(baseObserver.disposable)
                } else {
                    // No cover to handle, so the topic text goes straight to the description
                    // update.
                    updateDescription(topic)
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }

        // pendingDescription is set as a side effect of the map, so it holds the topic text before
        // either observer runs; a null topic is emitted as "".
        val shareObservable = observable
                .map<String> { attachment ->
                    pendingDescription = DraftConverter.getTopicText(attachment)
                    pendingDescription ?: ""
                }
                .compose(RxCache.passThroughTransformer<String>())
        shareObservable
                .subscribe(subscriber)
        // The subscriber is itself the Disposable, so it is registered directly.
        addDisposable(subscriber)
    }

    /**
     * Back never just pops this screen; it goes to the recording page the same way as after a
     * successful save.
     */
    override fun onBackPressed() {
        navigateToNext()
    }

    /**
     * Loads activity info for the recording. Errors are ignored, so recordingActivity stays null
     * and navigateToNext treats the recording as not in an activity.
     */
    private fun fetchRecordingActivity() {
        val subscriber = object : ApiSubscriber<RecordingActivityBean>() {
            override fun onSuccess(model: RecordingActivityBean) {
                recordingActivity = model
            }

            override fun showError(code: Int, message: String) {}

            override fun onFinish() {}

            override fun onNetworkError() {}

        }
        mHttpClient.getApiService().getRecordingActivity(publishRecord?.recordingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Sends the description and the chosen location for the recording's smId, then navigates on
     * success.
     */
    private fun updateDescription(description: String?) {
        // The server call is skipped only when both the text is empty and no location is chosen;
        // either one alone still triggers the update.
        if (description.isNullOrEmpty() && contentFragment?.location == null) {
            navigateToNext()
            return
        }
        showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(model: EmptyResponse) {
                hideLoading()
                navigateToNext()
            }

            // On a server error the user stays on this screen with a toast, so they can retry the
            // send.
            override fun showError(code: Int, message: String) {
                showToastResId(R.string.failed_description)
                hideLoading()
            }

            override fun onNetworkError() {
                hideLoading()
            }

            override fun onFinish() {

            }
        }

        val request = UpdateRecordingDescRequest()
        // smId comes from the locally stored recording looked up by its database id, not from the
        // bean.
        val recording = publishRecord?.let { RecordingManager.getInstance().getRecording(it.recordingDbId) }
        request.smId = recording?.smId
        request.description = description
        // A location name of null is sent as an empty string; latitude and longitude are copied as
        // they are.
        contentFragment?.location?.let {
            request.latitude = it.latitude
            request.longitude = it.longitude
            request.location = (it.name ?: "").toString()
        }

        mHttpClient.getApiService().updateRecordingDesc(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Keeps an upload task that is still pending for this recording in step with the new cover, if
     * the manager has one.
     */
    private fun updateUploadCover(coverPath: String?) {
        publishRecord?.apply {
            UploadManager.getInstance().getTask(this.recordingDbId)?.let {
                it.cover = coverPath
            }
        }
    }

    /**
     * Builds the composer from a text module and the cover presenter, whose click opens the
     * change-cover dialog.
     */
    override fun onReady() {
        val config = ComposerConfig()
        config.addModule(TextElementProvider())
        composerPresenter = CoverPresenter()
        composerPresenter?.clickListener = object : CoverPresenter.CoverClickListener {
            override fun onClick() {
                KeyboardUtils.hideKeyboard(this@EditRecordInfoActivity)
                val mediaType = publishRecord?.mediaType
                // Video types get the video variant of the dialog and never get the remove-cover
                // option.
                val isVideo = mediaType in listOf("video_native", "hook", "video_collab_invite", "video_collab_join", "video_freestyle")
                ActionDialog(
                    this@EditRecordInfoActivity,
                    ResourceUtils.getString(R.string.recording_publish_change_cover),
                    isVideo,
                    isShowRemoveCover = composerPresenter?.isCoverReady() ?: false && !isVideo, // 视频 无法重置封面
                    listener = object : ActionDialog.ActionDialogListener {
                        override fun onTakePhoto() {
                            coverPath = ImagePickUtils.takePhoto(this@EditRecordInfoActivity)
                        }

                        override fun onPickFromGallery() {
                            ImagePickUtils.pickImage(this@EditRecordInfoActivity)
                        }

                        override fun onEditCover() {
                            RecordCoverActivity.start(this@EditRecordInfoActivity, publishRecord)
                        }

                        // Resetting and removing do the same thing here: they clear the
                        // presenter's cover and mark the cover as unchanged.
                        override fun onResetCover() {
                            isCoverChanged = false
                            composerPresenter?.reset()
                        }

                        override fun onRemoveCover() {
                            isCoverChanged = false
                            composerPresenter?.reset()
                        }
                    })
            }
        }
        composerPresenter?.let {
            config.addModule(it)
        }
        // The cover presenter is added after the text module, so it is the second module in the
        // config.
        this.presenter?.setComposerManager(config)
        // The delay gives the editor time to become ready before the "arg_action_text" action
        // runs. "#" opens topic search, and "@" inserts the character into the editor.
        ThreadUtils.postDelayed({
            intent?.getStringExtra("arg_action_text")?.let { action ->
                when (action) {
                    "#" -> onHashtagTyped()
                    "@" -> presenter?.insertText(action)
                }
            }
        }, 500L)

        // A sticky event posted before this screen opened is still delivered. The topic is
        // inserted, and the event is removed so it is not inserted again.
        addDisposable(RxBus.getInstance().toObservableSticky(PostTweetWithTopicEvent::class.java).subscribe {
            presenter?.insertTopic(it.topic)
            RxBus.getInstance().removeStickyEvent(PostTweetWithTopicEvent::class.java)
        })
    }

    /**
     * Limits the text to 280 characters, starts the counter at zero and hides the image and list
     * tools. The initial location comes from the "arg_location_model" extra.
     */
    override fun onPanelReady() {
        setMaxCount(280)
        contentFragment?.setCurrentTextLength(0)
        contentFragment?.setImageFunctionVisible(View.GONE)
        contentFragment?.setListVisibility(View.GONE)
        val location = intent?.getParcelableExtra<LocationInfo?>("arg_location_model")
        contentFragment?.location = location
    }

    /**
     * Request codes 111 and 222 are passed to the search screens; onActivityResult has no branch
     * for them here.
     */
    override fun onHashtagTyped() {
        TopicSearchActivity.start(this, 111, "light")
    }

    override fun onAtTyped() {
        AtUserActivity.start(this, 222, "light")
    }

    /**
     * Once permission is granted, the location picker opens with the current location under
     * request code 999.
     */
    override fun onPermissionGranted() {
        UpdateRecordLocationActivity.start(this, 999, contentFragment?.location)
    }

    /**
     * Only results with RESULT_OK are handled. Camera and gallery images are sent to the square
     * cropper (request 203), and the cropped path becomes the cover.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // This branch relies on coverPath already holding the camera output file, as set
                // in onTakePhoto; with no path, nothing happens.
                2 -> {
                    if (!TextUtils.isEmpty(coverPath)) {
                        cropSource = 1
                        isCoverChanged = true
                        FileUtils.getUriFromPath(coverPath)?.let { uri ->
                            startActivityForResult(CropImage.activity(uri).setAspectRatio(1, 1).setRequestedSize(640, 640).getIntent(this), 203)
                        }
                    }
                }
                // The gallery branch uses the returned content URI directly, and does nothing when
                // data or its URI is null.
                1 -> data?.data?.let { selectedImage ->
                    isCoverChanged = true
                    cropSource = 2
                    startActivityForResult(CropImage.activity(selectedImage)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(640, 640)
                        .getIntent(this), 203)
                }
                // The crop result path replaces the cover only when it is non-empty, so a
                // cancelled or empty crop keeps the earlier cover.
                203 -> {
                    var outPath: String? = null
                    val result = CropImage.getActivityResult(data)
                    result?.uri?.apply {
                        outPath = path
                    }
                    if (!TextUtils.isEmpty(outPath)) {
                        coverPath = outPath
                        updateComposerCover(coverPath)
                    }
                }
                // Takes a cover path from the "cover_path" extra, if present, and shows it as the
                // cover.
                999 -> {
                    val path = data?.getStringExtra("cover_path")
                    if (!TextUtils.isEmpty(path)) {
                        coverPath = path
                        updateComposerCover(coverPath)
                    }
                }
            }
        }
    }

    /**
     * Every path here opens the recording page for the record's id with a null third argument.
     */
    private fun navigateToNext() {
        // Counts as an activity recording only when activity info loaded and its type is non-zero.
        if (recordingActivity?.activityRecord != null && recordingActivity?.activityRecord?.activityType != 0) {
            ProfileNavigator.openRecording(this, publishRecord?.recordingId, null)
            return
        }
        if (chorusInvite) {
            ProfileNavigator.openRecording(this, publishRecord?.recordingId, null)
        } else {
            ProfileNavigator.openRecording(this, publishRecord?.recordingId, null)
        }
    }

    /**
     * A null path falls back to the record's own cover image, or to an empty string when that is
     * missing too; the call does nothing without a presenter.
     */
    private fun updateComposerCover(coverPath: String?) {
        composerPresenter?.let {
            if (coverPath == null) {
                it.setCoverUrl(publishRecord?.coverImage ?: "")
            } else {
                it.setCoverUrl(coverPath)
            }
        }
    }

    /**
     * The page-open analytics params carry a single "index" entry from PostAnalytics.
     */
    override fun getPageOpenRecordParams(): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = ArrayMap()
        map["index"] = PostAnalytics.pageIndex
        return map
    }

    /**
     * The draft is built from bean fields exactly as assigned below. The intent carries both the
     * one-draft attachment and the bean under "bean", and onCreate reads the bean back from there.
     */
    companion object Launcher {
        fun launch(activity: Context, chorusInvite: Boolean, publishRecordBean: PublishRecordBean) {
            val intent = Intent(activity, EditRecordInfoActivity::class.java)
            val attachment = CompositeAttachment()
            val composerDraft = ComposerDraft()
            composerDraft.draftCover = publishRecordBean.duration
            composerDraft.draftTag = publishRecordBean.score.toString()
            composerDraft.setDraftLocation(publishRecordBean.recordingId)
            composerDraft.setDraftTitle(publishRecordBean.coverImage)
            composerDraft.draftContent = publishRecordBean.songName
            composerDraft.draftAudio = publishRecordBean.mediaType
            composerDraft.record = publishRecordBean
            attachment.addAttachment(composerDraft)
            intent.putExtra("composite_attachment", attachment)
            intent.putExtra("arg_right_button_text", ResourceUtils.getString(R.string.send))
            intent.putExtra("arg_title", ResourceUtils.getString(R.string.post))
            intent.putExtra("isChorusInvite", chorusInvite)
            intent.putExtra("bean", publishRecordBean)
            activity.startActivity(intent)
        }
    }

    /**
     * The same page name is passed to the send-button analytics event.
     */
    override fun getPageName(): String {
        return "post_edit_recording"
    }
}
