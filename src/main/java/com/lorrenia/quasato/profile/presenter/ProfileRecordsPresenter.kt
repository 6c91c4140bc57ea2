/*
 * Loads the current user's local recordings and available tweet drafts, turns them into a display
 * list and pushes it to a ProfileTabView. RecordingsSource gathers both sources, fetchRecords
 * subscribes to it, and handleRecords stores the raw items in records before building the list.
 * The bus subscriptions made in onResume update progress, reload, or hide loading, and they search
 * records, so records must hold the latest fetch. onPause clears those subscriptions, so events
 * are only received between onResume and onPause.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.general.event.LongBox
import com.lorrenia.quasato.general.event.LongHolder
import com.lorrenia.quasato.general.event.LongIntPair
import com.lorrenia.quasato.general.event.LongWrapper
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.profile.contract.ProfileTabContract.ProfileTabPresenter
import com.lorrenia.quasato.profile.contract.ProfileTabContract.ProfileTabView
import com.lorrenia.quasato.profile.holder.ProfileHolder
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ProfileRecordsPresenter(private val viewer: ProfileTabView) : ProfileTabPresenter {
    /**
     * Holds the bus subscriptions from registerEventBus. clear() disposes them but keeps the
     * container usable, so a later onResume can add a fresh set.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the raw items from the last fetch, Recording and TweetDraft objects in source order;
     * the progress and removal handlers search it by id.
     */
    private val records: MutableList<Any> = mutableListOf()

    override fun onResume() {
        registerEventBus()
    }

    override fun onPause() {
        disposables.clear()
    }

    override fun refresh() {
        fetchRecords()
    }

    override fun loadMore() {
        viewer.showLoading(refresh = false)
    }

    /**
     * Runs RecordingsSource, which emits one combined list and completes; onData passes that list
     * to handleRecords, and onFinish then updates the loading state.
     */
    private fun fetchRecords() {
        Observable.create(RecordingsSource)
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<List<Any>>() {
                override fun onData(t: List<Any>) {
                    handleRecords(t)
                }

                override fun onFinish() {
                    viewer.showLoading(refresh = false)
                    if (!mode) {
                        viewer.hideLoading()
                    }
                }

                override fun showError(errorCode: Int, message: String?) {

                }

                override fun onNetworkError() {

                }
            })
    }

    /**
     * Replaces records with the new items. An empty result shows the empty view; otherwise a
     * display list is built in which each Recording is kept raw or wrapped, each TweetDraft is
     * appended as it is, and items of any other type are left out.
     */
    private fun handleRecords(model: List<Any>) {
        records.clear()
        records.addAll(model)
        if (records.isEmpty()) {
            viewer.showEmpty()
        } else {
            val list = mutableListOf<Any>()
            val size = records.size
            for (i in 0 until size) {
                val recording = records[i]
                if (recording is Recording) {
                    val profileHolder = ProfileHolder()
                    profileHolder.data = recording

                    val data = profileHolder.data
                    // Recordings matching these conditions are listed wrapped in a ProfileHolder
                    if (data.isFinished()) {
                        // For example, a finished recording with publish count 0 is wrapped, while
                        // the same recording with publish count 2 stays raw. An unfinished one at
                        // progress 100 stays raw whatever its count.
                        if (data.getPublishCount() < 1) list.add(profileHolder) else list.add(recording)
                    } else if (data.getProgress() != 100) {
                        if (data.getPublishCount() < 1) list.add(profileHolder) else list.add(recording)
                    } else {
                        list.add(recording)
                    }
                    // Shows a divider only where a holder follows a raw Recording or a raw
                    // Recording follows a holder, and never on the first entry. For [holder, raw,
                    // raw] the flags come out false, true, false.
                    if (i > 0 && list[i] is ProfileHolder) {
                        (list[i] as ProfileHolder).data.showDivider = list[i-1] is Recording
                    } else if (i > 0 && list[i] is Recording) {
                        (list[i] as Recording).showDivider = list[i-1] is ProfileHolder
                    } else if (i == 0) {
                        if (list[i] is Recording) {
                            (list[i] as Recording).showDivider = false
                        } else {
                            (list[i] as ProfileHolder).data.showDivider = false
                        }
                    }
                } else if (recording is TweetDraft) {
                    list.add(recording)
                }
            }
            viewer.showList(list, "0", false)
        }
    }

    // 注册eventBus
    private fun registerEventBus() {
        // Handles progress events: every Recording in records whose id equals event.id gets
        // event.count as its progress, and its index in records is passed to viewer.showErrorCode.
        disposables.add(RxBus.getInstance().toObservable(LongIntPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LongIntPair> { event ->
                val size = records.size
                (0 until size)
                    .filter { records[it] is Recording }
                    .filter {
                        val recording = records[it] as Recording
                        recording.getId() == event.id
                    }
                    .forEach {
                        val recording = records[it] as Recording
                        recording.setProgress(event.count)
                        viewer.showErrorCode(it)
                    }
            }))

        disposables.add(RxBus.getInstance().toObservableSticky(LongBox::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LongBox> {
                // Removes the sticky LongBox before reloading, so the bus no longer holds it.
                RxBus.getInstance().removeStickyEvent(LongBox::class.java)
                refresh()
            }))

        disposables.add(RxBus.getInstance().toObservableSticky(LongHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LongHolder> {
                // Hides loading; unlike the LongBox and LongWrapper handlers, this one leaves its
                // sticky event on the bus.
                viewer.hideLoading()
            }))

        disposables.add(RxBus.getInstance().toObservableSticky(LongWrapper::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LongWrapper> { longwrapper ->
                RxBus.getInstance().removeStickyEvent(LongWrapper::class.java)
                val recordingId = longwrapper.value
                // Drops the first Recording whose id equals the event value, then refetches, which
                // rebuilds records from the sources. With ids [5, 7, 7] and value 7, only the
                // first 7 is removed before the reload.
                val iter = records.iterator()
                while (iter.hasNext()) {
                    val any = iter.next()
                    if (any !is Recording) {
                        continue
                    }
                    val id = any.getId()
                    if (id != null && id == recordingId) {
                        iter.remove()
                        break
                    }
                }
                fetchRecords()
            }))
    }

    private object RecordingsSource : ObservableOnSubscribe<List<Any>> {
        /**
         * Collects the current user's local recordings first and the available tweet drafts after
         * them, skipping any source that the check reports as null or empty. If neither source has
         * items, an empty list is emitted and handleRecords shows the empty view.
         */
        override fun subscribe(emitter: ObservableEmitter<List<Any>>) {
            val dataSource = mutableListOf<Any>()
            val localRecordings = RecordingManager.getInstance().getRecordings(UserManager.getCurrentUserId())
            if (!localRecordings.isNullOrEmpty()) {
                dataSource.addAll(localRecordings)
            }
            val tweetDrafts = TweetDrafts.availableDrafts
            if (!tweetDrafts.isNullOrEmpty()) {
                dataSource.addAll(tweetDrafts!!)
            }
            // Emits the list once and completes, but only while the subscriber has not disposed.
            if (!emitter.isDisposed()) {
                emitter.onNext(dataSource)
                emitter.onComplete()
            }
        }

    }

}
