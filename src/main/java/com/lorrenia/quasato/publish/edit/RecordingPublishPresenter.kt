/*
 * Drives the publish-edit page for one recording. setIntent loads the recording id, chorus-invite
 * flag and PublishRecordBean, and later activity results fill in the description, mentioned users
 * and location. Submit and back press both run publish. It either uploads a ready cover first or
 * goes straight to continueAfterSave, which sends a description/location update only when one of
 * them is set. A successful run reaches finishWithResult, which reports the kind of completion and
 * closes the page, while a failed description request only hides the loading indicator and leaves
 * the page open.
 */
package com.lorrenia.quasato.publish.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.bean.RequestBean.UpdateRecordingDescRequest
import com.lorrenia.quasato.config.PromotionIntentHandler
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.publish.edit.cover.CoverSource
import com.lorrenia.quasato.publish.edit.location.UpdateRecordLocationActivity
import com.lorrenia.quasato.publish.request.PublishTracker
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class RecordingPublishPresenter : PublishEditContract.Presenter() {

    private var recordingId: String? = null
    /**
     * Read only by finishWithResult to pick which completion callback the view gets.
     */
    private var isChorusInvite: Boolean = false
    /**
     * Supplies the song id, media type and recordingDbId used for the promotion check, the cover
     * handling and the local recording lookups. canPublish needs it to be non-null.
     */
    private var publishRecord: PublishRecordBean? = null

    // @好友变量
    private var mentionedUsers: ArrayList<UserModel>? = null
    private var hashtagBuilder: StringBuilder? = null
    /**
     * Replaced by every handled location result, and passed back to
     * UpdateRecordLocationActivity.start when the picker is opened again. A non-null value alone
     * is enough to trigger the description request.
     */
    private var location: LocationInfo? = null

    /**
     * Set by the view. While it is null, publish skips both cover branches and goes straight to
     * continueAfterSave.
     */
    private var coverSource: CoverSource? = null

    // 描述内容
    private var description: String? = null

    // 描述 hashtag
    private var hashtagText: String? = null

    /**
     * Resolved on first use, so the application component is only asked for the API when a
     * description request is sent.
     */
    private val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    override fun getViewClass(): Class<*> = PublishEditContract.View2::class.java

    override fun setCoverSource(coverSource: CoverSource) {
        this.coverSource = coverSource
    }

    /**
     * Needs both a non-empty recording id and a bean from the intent. An intent missing either
     * extra leaves the page unable to publish.
     */
    override fun canPublish(): Boolean = !recordingId.isNullOrEmpty() && publishRecord != null

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // A null intent keeps whatever values were loaded before. A non-null one overwrites all
        // three fields, with missing extras becoming null or false.
        intent?.let {
            recordingId = intent.getStringExtra("recordingId")
            isChorusInvite = intent.getBooleanExtra("isChorusInvite", false)
            publishRecord = intent.getParcelableExtra<PublishRecordBean>("bean")
        }
    }

    override fun start4() {
        super.start4()
        // 检查是否有运营活动参与
        val songId = publishRecord?.songId
        // Pre-fills the hashtag only when the recording's song matches the promotion source and a
        // default tag exists. For example, a default tag of summer is shown as #summer.
        if (!songId.isNullOrEmpty() && songId == PromotionIntentHandler.promoteSource) {
            val promotionHashtag = PromotionIntentHandler.defaultHashtag
            if (!promotionHashtag.isNullOrEmpty()) {
                view?.showHashtag(String.format("#%s", promotionHashtag))
            }
        }
    }

    override fun attachView(view: PublishEditContract.View2) {
        super.attachView(view)
        // Logs an open event every time a view attaches, not once per presenter.
        PublishTracker.trackOpen(StateManager.getInstance().userId)
    }

    override fun onPageResume(activity: Activity) {
        EventLogger.getInstance().logEvent(StateManager.getInstance().pageName, "at", StateManager.getInstance().userId, null)
    }

    override fun onLocationClick(activity: Activity) {
        // requestEach emits one Permission for the single requested permission. If it is granted,
        // the location picker opens with request code 999, which handleActivityResult routes to
        // handleLocationResult. If it is denied and the rationale flag is false, the settings
        // prompt is shown. A denial that may still be asked again does nothing.
        RxPermissions(activity)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            UpdateRecordLocationActivity.start(activity, 999, location)
                        } else {
                            if (!permission.shouldShowRequestPermissionRationale) {
                                LocationPermissionUtils.showSettingsPrompt(activity, 0)
                            }
                        }
                    }
                })
    }

    override fun onPageLeave(activity: Activity) {
    }

    override fun onHashtagPageResume(activity: Activity) {
        EventLogger.getInstance().logEvent(StateManager.getInstance().pageName, "hashtag", StateManager.getInstance().userId, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are dropped, so the description, mentions and location keep
        // their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            handleActivityResult(requestCode, data)
        }
    }

    private fun handleActivityResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            // A 998 result sets both description and hashtagText to the MSG extra. Mentions are
            // read under the package name plus .FRIEND_LIST, so package a.b gives the key
            // a.b.FRIEND_LIST. The same intent is then read for a location, so a result without
            // selected_location clears a location chosen earlier.
            998 -> {
                hashtagBuilder = StringBuilder()
                data?.let {
                    description = data.getStringExtra("MSG")
                    hashtagText = description
                    view?.showHashtag(hashtagText)
                    mentionedUsers = data.getParcelableArrayListExtra<UserModel>(String.format("%s%s", App.INSTANCE.packageName, ".FRIEND_LIST"))

                    handleLocationResult(data)
                }
            }
            999 -> {
                handleLocationResult(data)
            }
        }
    }

    /**
     * A null intent keeps the current location. Otherwise the field is replaced even when the
     * extra is absent, and the view is shown the new value, possibly null.
     */
    private fun handleLocationResult(intent: Intent?) {
        if (intent == null) {
            return
        }
        location = intent.getParcelableExtra("selected_location")
        view?.showLocation(location)
    }

    override fun submit() {
        PublishTracker.trackSubmit(StateManager.getInstance().userId)
        publish()
    }

    /**
     * Leaving with back publishes exactly like the submit button, tracking included.
     */
    override fun onBackPressed() {
        submit()
    }

    private fun publish() {
        // A ready cover goes through the upload path, which calls continueAfterSave itself from
        // its completion callbacks. The else branch calls it directly.
        if (coverSource?.isCoverReady() == true) {
            uploadCoverThenPublish()
        } else {
            // For an audio_collab_invite without a ready cover, the cover stream is only used to
            // store each emitted path on the upload task. It runs alongside continueAfterSave and
            // is not waited for.
            if (publishRecord?.mediaType == "audio_collab_invite") {
                coverSource?.getCoverPathStream()?.let { stream ->
                    val observer = object : DisposableObserver<String>() {
                        override fun onNext(url: String) {
                            saveCoverPath(url)
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {}
                    }
                    stream.compose(RxCache.passThroughTransformer()).subscribe(observer)
                    addDisposable(observer)
                }

            }
            PublishTracker.trackPublish(StateManager.getInstance().userId, recordingId, publishRecord?.songId, true, 4)
            continueAfterSave()
        }
    }

    private fun continueAfterSave() {
        // Either a non-empty description or a chosen location sends the update request. With
        // neither, the page finishes at once.
        if (!description.isNullOrEmpty() || location != null) {
            updateDescription()
        } else {
            finishWithResult()
        }
    }

    private fun uploadCoverThenPublish() {
        // The loading shown here is hidden by onComplete or onError. If getCoverPathStream returns
        // null, nothing subscribes and the loading stays visible.
        view?.showLoading()
        coverSource?.getCoverPathStream()?.let {
            val observer = object : BaseObserver<String>() {
                override fun onNext(coverPath: String) {
                    publishRecord?.coverImage = coverPath
                    saveCoverPath(coverPath)
                    // A null coverSource falls back to 2 for the default cover value and false for
                    // isCoverShown. These values are passed on unchanged to the view.
                    view?.publishRecording(recordingId, coverPath, StateManager.getInstance().userId, publishRecord?.songId, coverSource?.getDefaultCoverRes() ?: 2, true, coverSource?.isCoverShown() ?: false)
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    continueAfterSave()
                }

                override fun onComplete() {
                    view?.hideLoading()
                    // A stream that emits one path and completes gives one publishRecording call
                    // and then one continueAfterSave call.
                    continueAfterSave()
                }
            }
            it.subscribeOn(Schedulers.io())
                    .doOnNext {
                        // Runs on the io thread before observeOn, so the local recording's cover
                        // path is written off the main thread and before onNext sees the same
                        // path. A missing recordingDbId or recording skips the write.
                        publishRecord?.recordingDbId?.let { id -> RecordingManager.getInstance().getRecording(id)?.let { recording -> recording.setCoverPath(it); RecordingManager.getInstance().saveRecording(recording) } }
                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)
            addDisposable(observer.disposable)
        }
    }

    /**
     * Does nothing when the bean has no recordingDbId or the upload manager has no task for it.
     * Otherwise it overwrites the task's cover with the given path.
     */
    private fun saveCoverPath(coverPath: String) {
        val dbid = publishRecord?.recordingDbId
        dbid?.let {
            val task = UploadManager.getInstance().getTask(it)
            if (task != null) {
                task.cover = coverPath
            }
        }
    }

    private fun updateDescription() {
        // Mentions are logged before the request, so they are counted even if the request then
        // fails.
        trackMentions()

        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse) {
                view?.hideLoading()
                // Only a successful response closes the page. showError shows a toast and
                // onNetworkError only hides the loading, so the user can submit again.
                finishWithResult()
            }

            override fun onFinish() {

            }

            override fun showError(code: Int, errorMessage: String) {
                ToastUtils.showToastResId(R.string.failed_description)
                view?.hideLoading()
            }

            override fun onNetworkError() {
                view?.hideLoading()
            }
        }
        val request = UpdateRecordingDescRequest()
        // A missing recordingDbId looks up -1L. If no local recording is found, smId stays null
        // and the request is still sent.
        val recording = RecordingManager.getInstance().getRecording(publishRecord?.recordingDbId ?: -1L)
        request.smId = recording?.getSmId()
        request.description = description

        val selectedLocation = location
        if (selectedLocation != null) {
            request.latitude = selectedLocation.latitude
            request.longitude = selectedLocation.longitude
            // A location without a name is sent as an empty string, with its coordinates still
            // set.
            request.location = (selectedLocation.name ?: "").toString()
        }

        mHttpClient.apiService.updateRecordingDesc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun trackMentions() {
        // 统计@好友
        if (mentionedUsers != null) {
            // Logs one event per mentioned user, so a user listed twice is logged twice.
            for (userModel in mentionedUsers!!) {
                EventLogger.getInstance().logEvent(StateManager.getInstance().pageName, "write", "content", StateManager.getInstance().userId, CollectionUtils.buildMap("target_id", userModel.userID, "recording_id", recordingId))
            }
        }
    }

    /**
     * Reached only after the page's work is done, and always ends by asking the view to finish.
     */
    private fun finishWithResult() {
        if (isChorusInvite) {
            view?.onChorusInviteDone(recordingId, publishRecord)
        } else {
            view?.onRecordingSavedDraft(recordingId, publishRecord)
        }
        view?.finishPublish()
    }

}
