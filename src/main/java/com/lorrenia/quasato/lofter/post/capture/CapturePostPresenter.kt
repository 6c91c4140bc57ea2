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
import com.lorrenia.framework.utils.ToastUtils.showLongToastResId
import com.lorrenia.framework.utils.ToastUtils.showToastResId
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

/**
 * Presenter for posting a capture. It restores any cached unsent text and location, saves the post
 * as a draft, and can hand that draft to the publisher.
 */
class CapturePostPresenter : ComposerContract.ComposerPresenter() {
    private var captureInfo: CaptureInfo? = null
    private var location: LocationInfo? = null
    private var compositeAttachment: CompositeAttachment? = null

    private var saveDraftEnabled = true
    private var draftSignature: String? = null

    override fun getViewClass(): Class<*> {
        return ComposerContract.ComposerView::class.java
    }

    override fun getCaptureInfo() = captureInfo

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        captureInfo = intent?.getParcelableExtra("capture_info")
        val saveToAlbum = PostPreferences.isSaveToAlbum()
        // The saved album preference sets the initial draft flag. setSaving keeps the two in step
        // afterwards.
        saveDraftEnabled = saveToAlbum
        view?.setLoading(saveToAlbum)
        compositeAttachment = intent?.getParcelableExtra("composite_attachment")
        val topicName = intent?.getStringExtra("topic_name")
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
                showText(it.hint)
                showHint(it.text)
            }
            imageAttachment?.let {
                showImages(it.imageList2)
            }
            videoAttachment?.let {
                showSound(it.soundList.getOrNull(0))
            }
        }
        trimInfo?.let {
            location = LocationInfo(null, it.filePath, null, it.startRatio?.toDouble(), it.endRatio?.toDouble(), null)
            view?.showMedia(location)
        }
        // The consumer removes the sticky event as soon as it arrives, so the same event is not
        // replayed to a later subscriber.
        addDisposable(RxBus.getDefault().toObservableSticky(PostTweetWithTopicEvent::class.java).subscribe(CaptureEventConsumer))
        // Baseline for isReady. Only the third argument counts, which here is the first sound
        // item's file path.
        draftSignature = buildDraftSignature(HashTagUtils.highlightTags(textData?.text, App, HashTagUtils.normalColor, HashTagUtils.selectedColor), trimInfo?.filePath, videoAttachment?.soundList?.getOrNull(0)?.filePath)

        // 恢复草稿
        val isFromDrafts = intent?.getBooleanExtra("is_from_draft", false) ?: false
        // Cached unsent data is restored only for a fresh post. When the screen is opened from
        // drafts, the draft's own content is kept.
        if (!isFromDrafts) {
            val json = DiskCacheManager.getInstance().get(App, KEY_SAVE_DATA)
            // Gson returns null for a null string, so an empty cache skips the block below.
            val data = GsonUtils.getGson().fromJson<CapturePostSaveData>(json, CapturePostSaveDataToken().type)
            if (data != null) {
                view?.showHint(HashTagUtils.highlightTags(data.text))
                data.locationAttachment?.also {
                    location = LocationInfo(null, it.filePath, null, it.startRatio?.toDouble(), it.endRatio?.toDouble(), null)
                    applyMedia(location)
                }
            }
        }
    }

    override fun applyMedia(location: LocationInfo?) {
        this@CapturePostPresenter.location = location
        view?.showMedia(this@CapturePostPresenter.location)
    }

    override fun applyCover(coverInfo: EditVideoCoverModel) {
        // The cover path goes into both the first sound item and captureInfo. The saved draft
        // reads the first, and isReady reads the second.
        val path = coverInfo.pictureItemInfo?.outputPath
        (compositeAttachment?.getAttachment(4) as VideoAttachment?)?.soundList?.getOrNull(0)?.filePath = path
        view?.showCoverPath(path)
        captureInfo?.videoInfo?.coverInfo = coverInfo
    }

    override fun setSaving(saving: Boolean) {
        saveDraftEnabled = saving
        PostPreferences.setSaveToAlbum(saving)
    }

    /**
     * Saves a draft without publishing. If createPublishObservable returns null, nothing happens
     * and no progress is shown.
     */
    override fun applySpan(spannable: Spannable?) {
        val observable = createPublishObservable(spannable)
        observable?.also {
            view?.showProgress()
            val subscriber = object : DisposableObserver<TweetDraft>() {
                override fun onError(e: Throwable) {
                    view?.hideProgress()
                    showToastResId(R.string.tip_unknown_error)
                }

                override fun onNext(entity: TweetDraft?) {
                    showToastResId(R.string.capture_post_save_draft_success_tips)
                    view?.hideProgress()
                    view?.showEmptyState()
                }

                override fun onComplete() {
                }
            }
            // The subscriber is registered so that it is disposed together with the presenter.
            it.subscribe(subscriber)
            addDisposable(subscriber)
        }
    }

    override fun removeSpan(spannable: Spannable?) {
        // Checked before any work, so a second publish is refused before a new draft is written.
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
                    val publishJob = DraftPublishJob(entity)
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

    /**
     * Returns null unless both captureInfo and compositeAttachment are set. The work runs on the
     * io scheduler and results arrive on the main thread.
     */
    private fun createPublishObservable(spannable: Spannable?): Observable<TweetDraft>? {
        if (captureInfo != null && compositeAttachment != null) {
            val observable = Observable.fromCallable {
                // The capture is saved first because its id is stamped onto every image and sound
                // item below. Any previously assigned id is passed back in.
                val captureId = CaptureFacade.saveCaptureInfo(captureInfo!!, compositeAttachment?.captureId)
                // Throwing inside fromCallable sends the failure to the subscriber's onError.
                captureId ?: throw IllegalStateException("Save capture info error")
                compositeAttachment?.captureId = captureId
                (compositeAttachment?.getAttachment(2) as ImageListModel?)?.imageList2?.run {
                    for (itemInfo in this) {
                        itemInfo.itemId = captureId
                    }
                }
                (compositeAttachment?.getAttachment(4) as VideoAttachment?)?.soundList?.run {
                    for (itemInfo in this) {
                        itemInfo.itemId = captureId
                    }
                }
                // The text attachment is added after the ids are stamped, just before the draft is
                // built.
                compositeAttachment?.addAttachment(DraftConverter.fromSpannable(spannable))
                val draft = DraftConverter.toTweet(compositeAttachment) ?: throw IllegalArgumentException("attachment map to draft, return null")
                draft.draftContent?.run {
                    // lat and lng are narrowed from Double to Float. Without a location all three
                    // fields stay null.
                    lat = location?.lat?.toFloat()
                    lng = location?.lng?.toFloat()
                    place = location?.name?.toString()
                    setSaveToAlbum(saveDraftEnabled)
                    promoteId = captureInfo?.promoteId
                    captureSource = captureInfo?.captureSource
                }
                if (!draft.save()) {
                    throw IllegalStateException("failed to save draft to db")
                }
                return@fromCallable draft
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            return observable
        }
        return null
    }

    override fun openCover(activity: Activity, trackId: Int, smart: Boolean) {
        // 333 is the request code for this location screen.
        UpdateRecordLocationActivity.start(activity, 333, location)
    }

    override fun isReady(): Boolean {
        val signature = buildDraftSignature(view?.getEditableText(), location?.name, captureInfo?.videoInfo?.coverInfo?.pictureItemInfo?.outputPath)
        // True when the cover path differs from the one at open. For example, "/a.jpg" at open and
        // "/b.jpg" after applyCover give true.
        return draftSignature != signature
    }

    override fun submit() {
        // Stores text and location under KEY_SAVE_DATA. setIntent restores them the next time a
        // fresh post is opened.
        val attachment = TrimInfo(location?.lat?.toFloat(), location?.lng?.toFloat(), location?.name?.toString())
        val textData = DraftConverter.fromSpannable(view?.getEditableText())
        val data = CapturePostSaveData(textData.text, attachment)
        DiskCacheManager.getInstance().put(App, KEY_SAVE_DATA, GsonUtils.getGson().toJson(data))
    }

    private fun buildDraftSignature(text: CharSequence?, locationName: CharSequence?, coverPath: String?): String {
        // Only the cover path forms the signature. Null maps to an empty string, so null and ""
        // compare equal.
        return "${coverPath ?: ""}"
    }

    private object CaptureEventConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            onEventReceived(t as PostTweetWithTopicEvent)
        }

        fun onEventReceived(event: PostTweetWithTopicEvent) {
            RxBus.getDefault().removeStickyEvent(PostTweetWithTopicEvent::class.java)
        }
    }

    /**
     * Gives Gson the concrete type to build when reading the cached JSON.
     */
    class CapturePostSaveDataToken : TypeToken<CapturePostSaveData>()

    companion object {
        /**
         * Shared by submit, which writes this key, and setIntent, which reads it.
         */
        private const val KEY_SAVE_DATA = "key_capture_post"
    }

}
