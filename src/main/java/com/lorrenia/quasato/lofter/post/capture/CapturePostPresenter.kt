/*
 * Drives the screen for posting a capture: setIntent reads the capture info and attachment bundle
 * from the intent, shows text, images, the first video and any trim location, records a signature
 * baseline and restores cached text and location unless opened from drafts. applySpan and
 * removeSpan both build their draft through createPublishObservable, which on the IO thread saves
 * the capture, stamps its id into image and video items, converts everything to a TweetDraft and
 * persists it. applySpan then only reports the save, while removeSpan sends the draft as a
 * DraftPublishJob. submit caches text and location for the next setIntent, which must run first
 * because the other methods rely on its state.
 */
package com.lorrenia.quasato.lofter.post.capture

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import com.google.gson.reflect.TypeToken
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.App
import com.lorrenia.framework.cache.DiskCacheManager
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showLongToastResId
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.PostTweetWithTopicEvent
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.image.ImageListModel
import com.lorrenia.quasato.lofter.composer.trim.TrimInfo
import com.lorrenia.quasato.lofter.composer.text.TextData
import com.lorrenia.quasato.lofter.composer.draft.DraftConverter
import com.lorrenia.quasato.lofter.composer.video.VideoAttachment
import com.lorrenia.quasato.lofter.post.PostPreferences
import com.lorrenia.quasato.lofter.post.contract.ComposerContract
import com.lorrenia.quasato.lofter.post.model.CapturePostSaveData
import com.lorrenia.quasato.publish.edit.location.UpdateRecordLocationActivity
import com.lorrenia.quasato.tweet.publisher.TweetPublisher
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class CapturePostPresenter : ComposerContract.ComposerPresenter() {
    /**
     * Read once in setIntent; while it is null, createPublishObservable returns null and both save
     * paths do nothing.
     */
    private var captureInfo: CaptureInfo? = null
    private var location: LocationInfo? = null
    private var compositeAttachment: CompositeAttachment? = null

    /**
     * Copied into the draft's saveToAlbum flag; starts from PostPreferences in setIntent and
     * changes through setSaving.
     */
    private var saveDraftEnabled = true
    /**
     * Fixed in setIntent and only compared against afterwards in isReady.
     */
    private var draftSignature: String? = null

    override fun getViewClass(): Class<*> {
        return ComposerContract.ComposerView::class.java
    }

    override fun getCaptureInfo() = captureInfo

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        captureInfo = intent?.getParcelableExtra("capture_info")
        // The same stored preference both seeds saveDraftEnabled and drives the view's loading
        // state.
        val saveToAlbum = PostPreferences.isSaveToAlbum()
        saveDraftEnabled = saveToAlbum
        view?.setLoading(saveToAlbum)
        compositeAttachment = intent?.getParcelableExtra("composite_attachment")
        val topicName = intent?.getStringExtra("topic_name")
        // isNullOrEmpty smart-casts topicName, so an empty or missing extra shows no title.
        if (!topicName.isNullOrEmpty()) {
            view?.showTitle(topicName)
        }

        // attachments are looked up by their type id
        val trimInfo = compositeAttachment?.getAttachment(7) as TrimInfo?
        val textData = compositeAttachment?.getAttachment(1) as TextData?
        val imageAttachment = compositeAttachment?.getAttachment(2) as ImageListModel?
        val videoAttachment = compositeAttachment?.getAttachment(4) as VideoAttachment?

        view?.run {
            textData?.let {
                showText(it.text)
                showHint(it.hint)
            }
            imageAttachment?.let {
                showImages(it.imageList)
            }
            videoAttachment?.let {
                // Only the first video is shown; getOrNull yields null on an empty list instead of
                // throwing.
                showMedia(it.videoList.getOrNull(0))
            }
        }
        trimInfo?.let {
            // Trim info, when present, seeds the location first; cached data restored further down
            // can replace it.
            location = LocationInfo(it.filePath, null, null, it.startRatio?.toDouble(), it.endRatio?.toDouble(), null)
            view?.showLocation(location)
        }
        // A sticky subscription also receives a PostTweetWithTopicEvent posted before this point,
        // and the consumer clears it so it is not delivered again.
        addDisposable(RxBus.getDefault().toObservableSticky(PostTweetWithTopicEvent::class.java).subscribe(CaptureEventConsumer))
        // Baseline for isReady. Only the third argument counts, which here is the cover path.
        draftSignature = buildDraftSignature(HashTagUtils.parse(textData?.text, App.INSTANCE, HashTagUtils.STYLE_NORMAL, HashTagUtils.STYLE_PRESSED), trimInfo?.filePath, captureInfo?.videoInfo?.coverInfo?.pictureItemInfo?.outputPath)

        // 恢复草稿
        val isFromDrafts = intent?.getBooleanExtra("is_from_draft", false) ?: false
        // Opening from a draft keeps the intent's content and skips the cached text and location.
        if (!isFromDrafts) {
            val json = DiskCacheManager.getInstance().get(App.INSTANCE, KEY_SAVE_DATA)
            // When nothing is cached, Gson returns null for a null string, so the restore block is
            // skipped.
            val data = GsonUtils.getGson().fromJson<CapturePostSaveData>(json, CapturePostSaveDataToken().type)
            if (data != null) {
                view?.showText(data.text)
                data.locationAttachment?.also {
                    // The cached location goes through applyLocation, which both stores it and
                    // updates the view.
                    location = LocationInfo(it.filePath, null, null, it.startRatio?.toDouble(), it.endRatio?.toDouble(), null)
                    applyLocation(location)
                }
            }
        }
    }

    override fun applyLocation(location: LocationInfo?) {
        this@CapturePostPresenter.location = location
        view?.showLocation(this@CapturePostPresenter.location)
    }

    override fun applyCover(coverInfo: EditVideoCoverModel) {
        // Writing the path into the first video item makes the next built draft carry the new
        // cover.
        val path = coverInfo.pictureItemInfo?.outputPath
        (compositeAttachment?.getAttachment(4) as VideoAttachment?)?.videoList?.getOrNull(0)?.coverPath = path
        view?.showCoverPath(path)
        // Storing coverInfo changes the cover path that isReady reads, so a new cover makes
        // isReady return true.
        captureInfo?.videoInfo?.coverInfo = coverInfo
    }

    override fun setSaving(saving: Boolean) {
        // Persisting the choice makes the next setIntent start with the same setting.
        saveDraftEnabled = saving
        PostPreferences.setSaveToAlbum(saving)
    }

    override fun applySpan(spannable: Spannable?) {
        // A null observable means capture info or attachments are missing; no progress is shown
        // and nothing runs.
        val observable = createPublishObservable(spannable)
        observable?.also {
            view?.showProgress()
            val subscriber = object : DisposableObserver<TweetDraft>() {
                override fun onError(e: Throwable) {
                    view?.hideProgress()
                    showToastResId(R.string.tip_unknown_error)
                }

                override fun onNext(entity: TweetDraft) {
                    showToastResId(R.string.capture_post_save_draft_success_tips)
                    view?.hideProgress()
                    // The draft is already in the database by now, so clearing the view does not
                    // lose it.
                    view?.showEmptyState()
                }

                override fun onComplete() {
                }
            }
            it.subscribe(subscriber)
            // Registered so the request is disposed together with the presenter.
            addDisposable(subscriber)
        }
    }

    override fun removeSpan(spannable: Spannable?) {
        // Checked before anything is built, so a refused publish saves no draft.
        if (!TweetPublisher.canPublish()) {
            showLongToastResId(R.string.publish_tip_duplicate)
            return
        }
        val observable = createPublishObservable(spannable)
        observable?.also {
            view?.showProgress()
            val subscriber = object : DisposableObserver<TweetDraft>() {
                override fun onError(e: Throwable) {
                    view?.hideProgress()
                    showToastResId(R.string.tip_unknown_error)
                }

                override fun onNext(entity: TweetDraft) {
                    view?.hideProgress()
                    val publishJob = DraftPublishJob(entity)
                    // When send returns false the draft stays saved in the database; only an error
                    // toast is shown.
                    if (SendBindHelper.send(publishJob)) {
                        view?.showDuration(publishJob.jobId, entity.draftId)
                        view?.showEmptyState()
                    } else {
                        showToastResId(R.string.tip_unknown_error)
                    }
                }

                override fun onComplete() {
                }
            }
            it.subscribe(subscriber)
            addDisposable(subscriber)
        }

    }

    private fun createPublishObservable(spannable: Spannable?): Observable<TweetDraft>? {
        // Both values come from setIntent and are required to build a draft.
        if (captureInfo != null && compositeAttachment != null) {
            val observable = Observable.fromCallable {
                // The stored captureDraftId (null on the first save) is passed in, and the
                // returned id is written back so later saves hand it in.
                val captureId = CaptureFacade.saveCaptureDraft(captureInfo!!, compositeAttachment?.captureDraftId)
                // A null id throws inside fromCallable, which reaches the subscriber's onError.
                captureId ?: throw IllegalStateException("Save capture info error")
                compositeAttachment?.captureDraftId = captureId
                (compositeAttachment?.getAttachment(2) as ImageListModel?)?.imageList?.run {
                    for (itemInfo in this) {
                        itemInfo.itemId = captureId
                    }
                }
                (compositeAttachment?.getAttachment(4) as VideoAttachment?)?.videoList?.run {
                    for (itemInfo in this) {
                        itemInfo.captureDraftId = captureId
                    }
                }
                // The current text is added as an attachment before conversion so the draft
                // includes it.
                compositeAttachment?.addAttachment(DraftConverter.fromSpannable(spannable))
                val draft = DraftConverter.toTweet(compositeAttachment) ?: throw IllegalArgumentException("attachment map to draft, return null")
                // Location values are narrowed to Float; with no location, lat, lng and place stay
                // null.
                draft.draftContent?.run {
                    lat = location?.latitude?.toFloat()
                    lng = location?.longitude?.toFloat()
                    place = location?.name?.toString()
                    saveToAlbum = saveDraftEnabled
                    promoteId = captureInfo?.promoteId
                    captureSource = captureInfo?.captureSource
                }
                // A failed database write is turned into an exception so the subscriber reports an
                // error instead of success.
                if (!draft.save()) {
                    throw IllegalStateException("failed to save draft to db")
                }
                return@fromCallable draft
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // The observable is cold: none of the saving above runs until a caller subscribes.
            return observable
        }
        return null
    }

    override fun openLocationPicker(activity: Activity, requestCode: Int, light: Boolean) {
        // The current location is handed to the picker; the result is expected back through
        // applyLocation.
        UpdateRecordLocationActivity.start(activity, requestCode, location)
    }

    override fun isReady(): Boolean {
        // Example: baseline "" with no cover; after applyCover sets "/a.jpg" the signature is
        // "/a.jpg", so isReady returns true.
        val signature = buildDraftSignature(view?.getEditableText(), location?.name, captureInfo?.videoInfo?.coverInfo?.pictureItemInfo?.outputPath)
        return draftSignature != signature
    }

    override fun submit() {
        // Latitude, longitude and name are packed into a TrimInfo so they can be serialized with
        // the text.
        val attachment = TrimInfo(location?.latitude?.toFloat(), location?.longitude?.toFloat(), location?.name?.toString())
        val textData = DraftConverter.fromSpannable(view?.getEditableText())
        val data = CapturePostSaveData(textData.text, attachment)
        // Stored under KEY_SAVE_DATA, the same key setIntent reads on the next non-draft open.
        DiskCacheManager.getInstance().put(App.INSTANCE, KEY_SAVE_DATA, GsonUtils.getGson().toJson(data))
    }

    private fun buildDraftSignature(text: CharSequence?, locationName: CharSequence?, coverPath: String?): String {
        // A null cover path gives "", so two states with no cover always compare equal.
        return "${coverPath ?: ""}"
    }

    /**
     * A singleton object holds no presenter reference, so it is shared by every subscription.
     */
    private object CaptureEventConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            onEventReceived(t as PostTweetWithTopicEvent)
        }

        fun onEventReceived(event: PostTweetWithTopicEvent) {
            RxBus.getDefault().removeStickyEvent(PostTweetWithTopicEvent::class.java)
        }
    }

    /**
     * Subclassing TypeToken keeps the generic type available for Gson deserialization.
     */
    class CapturePostSaveDataToken : TypeToken<CapturePostSaveData>()

    companion object {
        private const val KEY_SAVE_DATA = "key_capture_post"
    }

}
