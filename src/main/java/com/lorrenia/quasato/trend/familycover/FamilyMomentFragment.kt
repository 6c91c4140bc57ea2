/*
 * Shows the family moment feed for a trend tab and keeps a publish progress bar inside the model
 * list. Each load calls getFamilyMomentFeed with a feed type read from UserPreferences, then
 * onDataLoaded places the bar in mModels. attachView subscribes to three event streams. A posted
 * family tweet job goes to handlePublishTask, which builds the bar and follows the job's progress;
 * a posted tweet is inserted locally; logout removes the bar. The publishBarModel field is the one
 * bar that the listeners, onDataLoaded and hidePublishBar read or clear, so it must be set before
 * onDataLoaded runs.
 */
package com.lorrenia.quasato.trend.familycover

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.removeSafe
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.TweetPostEvent
import com.lorrenia.quasato.familyinterface.bean.FamilyRecommendUser
import com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.FamilyPostTweetEvent
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.general.publish.job.JobListener
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.FamilyMomentTopRequest
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.pin.PinChangedEvent
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * isPersonalFeed is passed to UserPreferences on every load to choose the default feed type.
 */
class FamilyMomentFragment(private val isPersonalFeed: Boolean) : TrendTabBasePresenter() {
    /**
     * Null whenever no bar is shown. Job listeners read it when they fire, so clearing it also
     * drops any later progress updates.
     */
    private var publishBarModel: TrendTweetPublishBarViewModel? = null

    override fun getLifecycleTransformer(): TrendLifecycleProvider = TrendLifecycleProvider(TrendPageOptions(true))

    /**
     * The path is a checksum of the current user's id. If the checksum gives null, the current
     * time in milliseconds is used instead, so the path then differs on each call.
     */
    override fun getRequestPath(): String = ChecksumUtil.checksum("family_moment_" + UserManager.currentUserId())
        ?: System.currentTimeMillis().toString()

    override fun getDataObservable(): Observable<TrendResponseModel> {
        val feedType = UserPreferences.getFamilyMomentDefault(isPersonalFeed)
        return mHttpClient.api().getFamilyMomentFeed(trendTab?.key, feedType)
    }

    /**
     * Does nothing for a null or empty id. The result toast comes from FollowResponseCallback.
     */
    fun createTipModel(id: String?) {
        if (id == null || id.isEmpty()) return
        UserManager.followUser("page_family", id)
            .subscribe(FollowResponseCallback())
    }

    /**
     * Gathers the userID of every FamilyRecommendUser entry and skips null or empty ids. Other
     * entry types are ignored.
     */
    fun updateLastTweetId(users: MutableList<Any>) {
        val callback = MultiFollowCallback()
        val ids = mutableListOf<String>()

        for (model in users) {
            if (model is FamilyRecommendUser) {
                val userId = model.familyMember?.user?.userID
                if (!userId.isNullOrEmpty()) {
                    ids.add(model.familyMember?.user?.userID ?: "")
                }
            }
        }

        // No request is made when no id was collected.
        if (!ids.isNullOrEmpty()) {
            ApiServiceHolder.api.multiFollow(UserManager.currentUserId() ?: "", ids).compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        }
    }

    /**
     * On success it posts a sticky PinChangedEvent tagged with this page's name and shows a pin or
     * unpin toast. A non-empty server message is preferred over the default failure text.
     */
    fun pinTweet(tweetId: String?, top: Boolean, sortOrder: Int) {
        val callback = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse) {
                RxBus.getDefault().postSticky(PinChangedEvent(tweetId, top, sortOrder, this@FamilyMomentFragment.getPageName()))
                showToast(if (top) ResourceUtils.getString(R.string.play_detail_pin_tip) else ResourceUtils.getString(R.string.play_detail_unpin_tip))
            }


            override fun showError(errorCode: Int, errorMessage: String?) {
                if (errorMessage.isNullOrEmpty()) {
                    showToast(if (top) ResourceUtils.getString(R.string.play_detail_pin_fail_tip) else ResourceUtils.getString(R.string.play_detail_unpin_fail_tip))
                } else {
                    showToast(errorMessage)
                }
            }


            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.common_no_network))
            }


            override fun onFinish() {
            }
        }
        // tweetId?.toInt() throws NumberFormatException for non-numeric text; a null tweetId stays
        // null.
        val disposable = mHttpClient.api()
                .setFamilyMomentTop(FamilyMomentTopRequest(trendTab?.key?.toInt(), tweetId?.toInt(), top, sortOrder))
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(callback)

        addDisposable(disposable.disposable)
    }

    /**
     * Each subscription is registered with addDisposable, and all of them observe on the main
     * thread because they change mModels and the view.
     */
    override fun attachView(viewer: TrendContract.TrendView) {
        super.attachView(viewer)
        addDisposable(RxBus.getDefault().toObservableSticky(FamilyPostTweetEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handlePublishTask(it)
                })
        addDisposable(RxBus.getDefault().toObservableSticky(TweetPostEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    insertLocalTweet(it.tweet, it.action)
                })
        addDisposable(UserManager.logoutEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    hidePublishBar(true)
                })
        // Checks for a job that was already publishing once 1000 ms have passed after attach.
        ThreadUtils.postDelayed(object : Runnable {
            override fun run() {
                refreshPublishState()
            }
        }, 1000)
    }

    val isFamilyMomentHidden: Boolean
        get() = !UserPreferences.enableExplore

    /**
     * Runs only when explore is disabled and a bar exists. It inserts without first removing an
     * old bar, so callers remove it beforehand.
     */
    override fun onDataLoaded() {
        if (isFamilyMomentHidden && publishBarModel != null) {
            val publishBar = publishBarModel ?: return
            // Example: with an announcement at index 0 the bar goes to index 1; otherwise it goes
            // to the top.
            if (mModels.isNotEmpty() && mModels[0] is FamilyTrendAnnouncementBean)
                mModels.add(1, publishBar)
            else
                mModels.add(0, publishBar)
        }
    }

    /**
     * Returns early for logged-out users.
     */
    private fun refreshPublishState() {
        if (!UserManager.isLogin()) {
            return
        }
        val job = JobManager.currentJob
        // Both branches clear the bar without a refresh. Only a DraftPublishJob that is still
        // active rebuilds it; other job types leave no bar.
        if (job == null || job.state == 3) {
            hidePublishBar(false)
        } else {
            hidePublishBar(false)
            when (job) {
                is DraftPublishJob -> {
                    val content = job.draft.draftContent
                    // The job state is converted for the bar, for example job state 3 gives bar
                    // state 2.
                    publishBarModel = TrendTweetPublishBarViewModel(job.jobId.toString(), job.draft.draftId, convertChannelType(job.state), content?.coverUrl, job.progress)
                    onDataLoaded()
                    notifyModelChanged()
                }
            }
        }
    }

    /**
     * The id is used as a draft id to start publishing. The old bar is removed first.
     */
    override fun updateLikeCount(id: Long, isLiked: Int) {
        hidePublishBar(true)
        sendPublishTask(id)
    }

    /**
     * Drops the bar and resets the stored failed job id to -1.
     */
    override fun updateFollowState(id: Long, isFollowed: Int) {
        hidePublishBar(true)
        UserPreferences.lastFailedJobId = -1
    }

    /**
     * Unknown job ids and logged-out users are ignored.
     */
    private fun handlePublishTask(publishEvent: FamilyPostTweetEvent) {
        if (!UserManager.isLogin()) {
            return
        }
        val job = JobManager.getJob(publishEvent.jobId)
        if (job != null) {
            // onStart and onProgress set bar state 1 and redraw the bar. onSuccess removes it.
            // onError sets state 3 and keeps the bar visible.
            job.addListener(object : JobListener {
                override fun onStart(jobId: Int) {
                    publishBarModel?.let {
                        it.state = 1
                        view?.showContent(it)
                    }
                }


                override fun onProgress(jobId: Int, progress: Float) {
                    publishBarModel?.let {
                        it.state = 1
                        it.progress = progress
                        view?.showContent(it)
                    }
                }


                override fun onSuccess(jobId: Int, result: Any?) {
                    hidePublishBar(true)
                    UserPreferences.lastFailedJobId = -1
                }


                override fun onError(jobId: Int, errorType: Throwable?) {
                    publishBarModel?.let {
                        it.state = 3
                        view?.showContent(it)
                        // The failed job id is stored only while a bar exists.
                        UserPreferences.lastFailedJobId = job.jobId
                    }
                }
            })

            // The old bar is removed first so that onDataLoaded leaves exactly one bar.
            mModels.removeSafe { it is TrendTweetPublishBarViewModel }
            if (job is DraftPublishJob) {
                // A new bar starts in state 1 with progress 0. Only the DraftPublishJob branch
                // also hides the empty view.
                publishBarModel = TrendTweetPublishBarViewModel(job.jobId.toString(), job.draft.draftId, 1, job.draft.draftContent?.coverUrl, 0F)
                onDataLoaded()
                notifyModelChanged()
                view?.hideEmpty()
            } else if (job is TweetPublishJob) {
                publishBarModel = TrendTweetPublishBarViewModel(job.jobId.toString(), job.draft.draftId, 1, job.draft.draftContent?.coverUrl, 0F)
                onDataLoaded()
                notifyModelChanged()
            }
        }

    }

    /**
     * Pass false when a caller refreshes the list itself right afterwards.
     */
    private fun hidePublishBar(needRefresh: Boolean) {
        mModels.removeSafe { it is TrendTweetPublishBarViewModel }
        publishBarModel = null
        if (needRefresh) {
            notifyModelChanged()
        }
    }

    // Starts a new publish job for the stored draft and announces it.
    private fun sendPublishTask(draftId: Long) {
        val draft = TweetDrafts.findDraftById(draftId)
        val draftContent = draft?.draftContent
        if (draft == null || draftContent == null) {
            return
        }
        // Repost drafts get a TweetPublishJob; every other draft gets a DraftPublishJob. A missing
        // draft or draft content returns without sending anything.
        val job = if (draftContent.isRepost) TweetPublishJob(draft) else DraftPublishJob(draft)
        if (SendBindHelper.send(job)) {
            RxBus.getDefault().postSticky(FamilyPostTweetEvent(job.jobId, draftId))
        }
    }

    /**
     * Null data and repost drafts are skipped. Only TweetBean data is inserted, flagged as a local
     * item.
     */
    private fun insertLocalTweet(data: Any?, draft: TweetDraft?) {
        if (data == null) return
        val draftType = draft?.draftContent?.type
        if (draftType == "repost") return
        if (data is TweetBean) {
            when {
                draft != null -> {
                    if (!data.videos.isNullOrEmpty()) {
                        // The draft's cover URL replaces the cover of the first video, if there is
                        // a video.
                        val video = data.videos!![0]
                        video.coverUrl = draft.draftContent?.coverUrl
                    }
                }
            }
            // Public when there is no current user.
            data.isPublic = UserManager.currentUser()?.isPublic ?: true
            val viewModel = TrendBaseTweetViewModel.mapToTweetViewModel(data)
            if (viewModel != null) {
                viewModel.isLocalAddedItem = true
                mModels.add(findInsertIndex(), viewModel)
                notifyModelChanged()
                view?.hideEmpty()
            }
        }
    }

    // Position right after the last live recommend or record entrance item, else the top.
    private fun findInsertIndex(): Int {
        // Scans from the end, so the last match wins. Example: size 5 with matches at 0 and 2
        // checks 4, 3, 2 and returns 3.
        val iter = mModels.listIterator(mModels.size)
        while (iter.hasPrevious()) {
            val obj = iter.previous()
            if (obj is TrendLiveRecommendViewModel || obj is TrendRecordEntranceViewModel) {
                val i = iter.nextIndex()
                return if (i != -1) {
                    i + 1
                } else 0
            }
        }
        return 0
    }

    // Maps a publish job state to the publish bar state.
    fun convertChannelType(state: Int): Int {
        // Example: job state 4 gives bar state 3, and any state other than 2 to 4 gives 0.
        return when (state) {
            2 -> 1
            3 -> 2
            4 -> 3
            else -> 0
        }
    }

    /**
     * A null error message falls back to the default follow failure text.
     */
    class MultiFollowCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(t: EmptyResponse) {
            showToast(R.string.follow_success_default)
        }


        override fun showError(errorCode: Int, errorMessage: String?) {
            showToast(errorMessage ?: ResourceUtils.getString(R.string.step_one_follow_fail_tip_2))
        }


        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }


        override fun onFinish() {

        }
    }

    /**
     * An empty server message falls back to follow_fail.
     */
    class FollowResponseCallback : ApiSubscriber<FollowResponseBean>() {
        override fun onData(model: FollowResponseBean) {
            showToast(R.string.follow_success_default)
        }


        override fun showError(errorCode: Int, message: String) {
            showToast(if (message.isEmpty()) ResourceUtils.getString(R.string.follow_fail) else message)
        }


        override fun onNetworkError() {
            showToast(R.string.follow_fail)
        }


        override fun onFinish() = Unit
    }

    /**
     * The tracking name, page name and topic id all return the same key.
     */
    fun getTrackPageName(): String = "family_main_moment"
    override fun getPageName(): String = "family_main_moment"
    override fun getTopicId(): String = "family_main_moment"
}
