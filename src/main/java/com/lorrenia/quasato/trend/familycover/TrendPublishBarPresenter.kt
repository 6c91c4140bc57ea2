/*
 * Keeps two progress rows in a trend feed list in step with background publishing: one for a tweet
 * publish job and one for a recording upload. Events reach it from sticky RxBus streams, from an
 * UploadManager listener and from per-job listeners. Each handler rebuilds or updates a cached bar
 * model, puts it back into `items` through onDataLoaded, then calls notifyModelChanged or
 * view.showContent. When a recording upload succeeds, its tweet is fetched and inserted as a local
 * item, and tweets from TweetPostEvent are inserted the same way. The listener added in bindViewer
 * is removed in detachView, and a logout clears both bars.
 */
package com.lorrenia.quasato.trend.familycover

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.removeSafe
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.event.UploadSuccessEvent
import com.lorrenia.quasato.event.TweetPostEvent
import com.lorrenia.quasato.general.db.RecordingManager
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.JobManagerHelper
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.general.publish.job.JobListener
import com.lorrenia.quasato.publish.request.PublishTracker
import com.lorrenia.quasato.publish.upload.BackgroundService
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 用于处理 TrendPresenter 中有关上传横条的部分
 */
abstract class TrendPublishBarPresenter<V : TrendContract.View> : TrendTabBasePresenter<V>() {

    /**
     * Cached row models, null when no bar is shown; onDataLoaded re-adds whichever is non-null
     * after every list rebuild.
     */
    private var tweetPublishBar: TrendTweetPublishBarViewModel? = null
    private var recordingPublishBar: TrendRecordingPublishBarViewModel? = null

    /**
     * Progress is forwarded unchanged; the state is mapped to 1, 2 or 3 by toPublishState before
     * updateRecordingState runs, so on success the bar is already gone when UploadSuccessEvent is
     * posted.
     */
    private val uploadListener = object : UploadListener {
        override fun onProgress(id: Long, progress: Int) {
            updateRecordingProgress(id, progress)
        }

        override fun onStateChanged(id: Long, state: UploadState?) {
            // A null state is ignored entirely.
            state?.let {
                updateRecordingState(id, it.toPublishState())

                if (it.isSuccess()) {
                    RxBus.getDefault().post(UploadSuccessEvent())
                }
            }
        }

    }

    override fun bindViewer(viewer: TrendContract.View) {
        super.bindViewer(viewer)
        // Sticky streams replay the last event, so a publish started before binding still produces
        // its bar; the PublishRecordBean payload is unused and only triggers a resync.
        addDisposable(RxBus.getDefault().toObservableSticky(PublishRecordBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                syncRecordingPublishBar()
            })
        addDisposable(RxBus.getDefault().toObservableSticky(PostTweetEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handlePublishStart(it) })
        addDisposable(RxBus.getDefault().toObservableSticky(TweetPostEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                addPublishedItem(it.tweet, it.draft)
            })
        // Paired with removeListener in detachView; without that the presenter would keep
        // receiving upload callbacks.
        UploadManager.getInstance().addListener(uploadListener)
        addDisposable(UserManager.getInstance().logoutEvents.observeOn(AndroidSchedulers.mainThread()).subscribe {
            removeTweetPublishBar()
            removeRecordingPublishBar()
        })
    }

    open fun isNotLoggedIn(): Boolean = !UserPreferences.instance.isEnableExplore

    override fun resume() {
        super.resume()
        syncRecordingPublishBar()
    }

    override fun detachView(retainInstance: Boolean) {
        UploadManager.getInstance().removeListener(uploadListener)
        super.detachView(retainInstance)
    }

    /**
     * Inserts the recording bar first and then the tweet bar at the same index, so the tweet bar
     * ends up above it: [Live, A] becomes [Live, Rec, A] and then [Live, Tweet, Rec, A]. Nothing
     * checks for copies already in the list, so callers remove old rows first. Bars are only
     * inserted when isNotLoggedIn() is true.
     */
    override fun onDataLoaded() {
        if (isNotLoggedIn()) {
            recordingPublishBar?.let {
                // Only items[0] is checked here, while getInsertIndex uses the last matching entry
                // anywhere in the list.
                if (items.isNotEmpty() && (items[0] is TrendLiveRecommendViewModel || items[0] is TrendRecordEntranceViewModel)) {
                    items.add(1, it)
                } else {
                    items.add(0, it)
                }
            }
            tweetPublishBar?.let {
                if (items.isNotEmpty() && (items[0] is TrendLiveRecommendViewModel || items[0] is TrendRecordEntranceViewModel)) {
                    items.add(1, it)
                } else {
                    items.add(0, it)
                }
            }
        }
    }

    /**
     * Clears the tweet bar, then resubmits the draft with this id through postPublishEvent, which
     * in turn shows a fresh bar.
     */
    override fun onComplete(tweet: Long, action: Int) {
        removeTweetPublishBar()
        postPublishEvent(tweet)
    }

    override fun onFail(jobID: Long, jobPosition: Int) {
        removeTweetPublishBar()
    }

    /**
     * The recording bar is dropped without notifying because a notify follows once the tweet bar
     * is built. If no job matches e.jobId, only that removal happens.
     */
    private fun handlePublishStart(e: PostTweetEvent) {
        if (!UserManager.getInstance().isLoggedIn()) return
        removeRecordingPublishBar(notify = false)
        JobManager.getJob(e.jobId)?.let { job ->
            job.addListener(object : JobListener {

                override fun onStart(index: Int) {
                    tweetPublishBar?.run {
                        // The state codes match toPublishState: 1 means publishing and 3 means
                        // failed.
                        state = 1
                        view?.showContent(this)
                    }
                }

                override fun onProgress(index: Int, progress: Float) {
                    tweetPublishBar?.run {
                        state = 1
                        this.progress = progress
                        view?.showContent(this)
                    }

                }

                override fun onSuccess(index: Int, result: Any?) {
                    removeTweetPublishBar()
                }

                override fun onError(index: Int, error: Throwable?) {
                    tweetPublishBar?.run {
                        state = 3
                        view?.showContent(this)
                    }
                }
            })
            // Removes any stale tweet row before onDataLoaded inserts the new model.
            items.removeSafe { it is TrendTweetPublishBarViewModel }
            // For any other job type, the old row is removed and the listener is attached, but no
            // new model is built, so tweetPublishBar keeps its previous value.
            when (job) {
                is DraftPublishJob -> {
                    tweetPublishBar = TrendTweetPublishBarViewModel(
                        job.jobId,
                        job.draft.draftId,
                        1,
                        job.draft.draftContent?.coverUrl,
                        0f
                    )
                    onDataLoaded()
                    notifyModelChanged()
                    // Only the draft path hides the empty view.
                    view?.hideEmpty()
                }
                is TweetPublishJob -> {
                    tweetPublishBar = TrendTweetPublishBarViewModel(
                        job.jobId,
                        job.draft.draftId,
                        1,
                        job.draft.draftContent?.coverUrl,
                        0f
                    )
                    onDataLoaded()
                    notifyModelChanged()
                }
            }
        }
    }

    /**
     * Callers pass notify = false when they notify after further list changes.
     */
    private fun removeTweetPublishBar(notify: Boolean = true) {
        items.removeSafe { it is TrendTweetPublishBarViewModel }
        tweetPublishBar = null
        if (notify) {
            notifyModelChanged()
        }
    }

    /**
     * Repost drafts get a TweetPublishJob and all others a DraftPublishJob. Only a successful
     * submit posts the sticky PostTweetEvent, which bindViewer routes to handlePublishStart. A
     * missing draft or missing content does nothing.
     */
    private fun postPublishEvent(id: Long) {
        val draft = TweetDrafts.findDraftById(id)
        draft?.run {
            this.draftContent?.apply {
                val job: BaseJob
                if (isRepost) {
                    job = TweetPublishJob(this@run)
                } else {
                    job = DraftPublishJob(this@run)
                }
                if (JobManagerHelper.submit(job)) {
                    RxBus.getDefault().postSticky(PostTweetEvent(job.jobId, id))
                }
            }
        }
    }

    /**
     * Without a network, this shows a toast and stops; otherwise it tracks the id with the
     * "trending" source and starts the background publish for it.
     */
    override fun removeTweet(id: Long) {
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            ToastUtils.show(R.string.no_network_toast)
            return
        }
        PublishTracker.track(id, "trending")
        BackgroundService.startPublish(App.INSTANCE, id)
    }

    override fun removeTopic(id: Long) {
        UploadManager.getInstance().cancelTask(id)
        // Resets the stored failed-publish id to -1 after cancelling the task.
        QuasaToApplication.getApplicationComponent().appData.lastFailedPublishId = -1L
        removeRecordingPublishBar()
    }

    /**
     * A recording bar is kept only while the current upload task exists, is unfinished and belongs
     * to the logged-in user. When the task id is unchanged, nothing is rebuilt here, because
     * progress and state arrive through uploadListener.
     */
    private fun syncRecordingPublishBar() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return
        }
        val task = UploadManager.getInstance().currentTask
        if (task != null && !task.isFinished && task.userId == UserManager.getInstance().userId) {
            // The tweet bar is dropped without notifying, since a single notify follows below.
            removeTweetPublishBar(notify = false)
            val bar = recordingPublishBar
            if (bar != null) {
                // 如果当前上传的是另一条录音，就移除之前的横条并添加新横条
                if (bar.recordingDbId != task.id) {
                    // Only the old recording row is removed here; the tweet row was already
                    // removed just above.
                    items.remove(bar)
                    recordingPublishBar = TrendRecordingPublishBarViewModel(
                        task.id,
                        task.state.toPublishState(),
                        task.cover,
                        task.progress
                    )
                    onDataLoaded()
                    notifyModelChanged()
                }
            } else {
                recordingPublishBar = TrendRecordingPublishBarViewModel(
                    task.id,
                    task.state.toPublishState(),
                    task.cover,
                    task.progress
                )
                onDataLoaded()
                notifyModelChanged()
                val r = RecordingManager.getInstance().findRecording(task.id)
                // For a recording of type "repost", the bar is shown but the empty view is left as
                // it is.
                if (r?.type == "repost") return
                view?.hideEmpty()
            }
        } else {
            // With no matching active task, any bar is removed and the list is notified.
            removeRecordingPublishBar()
        }
    }

    /**
     * With an empty list this returns early after clearing recordingPublishBar, so the next
     * onDataLoaded does not put it back.
     */
    private fun removeRecordingPublishBar(notify: Boolean = true) {
        if (items.isEmpty()) {
            recordingPublishBar = null
            return
        }
        items.removeSafe { it is TrendRecordingPublishBarViewModel }
        recordingPublishBar = null
        if (notify) {
            notifyModelChanged()
        }
    }

    /**
     * Updates are ignored unless the id matches the bar's recording, so callbacks for other
     * uploads do nothing.
     */
    private fun updateRecordingProgress(id: Long, progress: Int) {
        recordingPublishBar?.let {
            if (id == it.recordingDbId) {
                it.progress = progress
                view?.showContent(it)
            }
        }
    }

    private fun updateRecordingState(id: Long, state: Int) {
        recordingPublishBar?.let {
            if (id == it.recordingDbId) {
                // State 2 (success) starts the tweet load with the bar's cover before
                // removeRecordingPublishBar clears the model.
                if (state == 2) {
                    loadRecordingTweet(id, it.cover)
                    removeRecordingPublishBar()
                } else {
                    it.state = state
                    view?.showContent(it)
                }
            }
        }
    }

    /**
     * Maps the recording id to a tweet id and fetches that tweet on the io scheduler, then inserts
     * it on the main thread. An empty tweet id becomes an IllegalArgumentException, and every
     * error is only logged. The 3-second timeout sits before flatMap, so it bounds the recording
     * lookup, not the network request.
     */
    private fun loadRecordingTweet(recordingId: Long, cover: String?) {
        addDisposable(Observable.just(recordingId)
            .map(RecordingIdToTweetIdMapper)
            .timeout(3L, TimeUnit.SECONDS)
            .flatMap { tweetId ->
                if (tweetId.isNotEmpty()) {
                    httpClient.apiService.getTweet(tweetId)
                } else {
                    Observable.error<TweetContainerBean>(IllegalArgumentException("sm_id null"))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.tweetBean?.run {
                    insertTweetItem(this, cover)
                }
            }, RecordingTweetErrorHandler)
        )
    }

    /**
     * Sets the fetched recording's cover to the local cover. Visibility comes from the current
     * user and defaults to public. Before inserting, every existing tweet item is marked
     * isNotFirstLocalAddedItem.
     */
    private fun insertTweetItem(bean: TweetBean, cover: String?) {
        bean.recoding?.run {
            if (recording != null) {
                recording.cover_image = cover
            }
        }
        bean.isPublic = UserManager.getInstance().currentUser?.isPublic ?: true
        TrendBaseTweetViewModel.mapToTweetViewModel(bean)?.let {
            it.isLocalAddedItem = true
            items.forEach { item ->
                if (item is TrendBaseTweetViewModel && item.tweetId == bean.tweetId) {
                    // A non-local return from insertTweetItem: a tweet already in the list is
                    // never added twice.
                    return
                }
            }
            items.forEach { oldItem ->
                if (oldItem is TrendBaseTweetViewModel && !oldItem.isNotFirstLocalAddedItem) {
                    oldItem.isNotFirstLocalAddedItem = true
                }
            }
            items.add(getInsertIndex(), it)
            notifyModelChanged()
            view?.hideEmpty()
        }
    }

    /**
     * Skips null models, repost drafts and non-TweetBean models. Unlike insertTweetItem, there is
     * no duplicate check, and the first video's cover is replaced by the draft cover even when
     * that cover is null.
     */
    private fun addPublishedItem(model: Any?, draft: TweetDraft?) {
        if (model == null) return
        if (draft?.draftContent?.type == "repost") return
        if (model is TweetBean) {
            // 替换封面：视频的封面用草稿的封面来代替
            draft?.apply {
                if (!model.videos.isNullOrEmpty()) {
                    model.videos[0].coverUrl = draftContent?.coverUrl
                }
            }

            model.isPublic = UserManager.getInstance().currentUser?.isPublic ?: true

            TrendBaseTweetViewModel.mapToTweetViewModel(model)?.let {
                it.isLocalAddedItem = true
                items.add(getInsertIndex(), it)
                notifyModelChanged()
                view?.hideEmpty()
            }
        }

    }

    /**
     * The new item goes right after the last live-recommend or record-entrance entry: [Live,
     * Entrance, A] gives index 2, and a list with neither gives 0.
     */
    private fun getInsertIndex(): Int {
        val index = items.indexOfLast { it is TrendLiveRecommendViewModel || it is TrendRecordEntranceViewModel }
        return if (index != -1) index + 1 else 0
    }

    /**
     * isPublishing is checked before isSuccess; any other state maps to 3 (failed).
     */
    private fun UploadState.toPublishState(): Int {
        return when {
            this.isPublishing() -> 1
            this.isSuccess() -> 2
            else -> 3
        }
    }

    private object RecordingIdToTweetIdMapper : Function<Long, String> {
        /**
         * Returns an empty string when the recording or its tweetId is missing, which the flatMap
         * above turns into an error.
         */
        override fun apply(recId: Long): String {
            val r = RecordingManager.getInstance().findRecording(recId)
            return if (r != null && r.tweetId != null) {
                r.tweetId
            } else {
                ""
            }
        }
    }

    private object RecordingTweetErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.error("get recording tweet error", e)
        }
    }
}
