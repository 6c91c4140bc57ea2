/*
 * Shows a user's drafts in one multi-type list: pending compose jobs (ProfileHolder), editable
 * recordings (Recording) and unsent posts (TweetDraft). A ProfileRecordsPresenter does the loading
 * and calls back into showList, showEmpty, hideLoading, showErrorCode and showLoading to switch
 * between the list, empty and error layouts. The fragment owns the item list. The adapter picks a
 * binder by item class, and click callbacks dispatch on the same classes and on the clicked view
 * id to compose, edit, publish or delete. The presenter is created in onStart and refreshed in
 * each onResume, so returning to this screen reloads the drafts.
 */
package com.lorrenia.quasato.profile.newentrance.draft

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ListUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showLongToastResId
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.general.event.LongWrapper
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.profile.binder.ComposeDraftBinder
import com.lorrenia.quasato.profile.binder.DraftAdapter
import com.lorrenia.quasato.profile.binder.ProfileDetailBinder
import com.lorrenia.quasato.profile.binder.TweetDraftBinder
import com.lorrenia.quasato.profile.contract.ProfileTabContract
import com.lorrenia.quasato.profile.holder.ProfileHolder
import com.lorrenia.quasato.profile.presenter.ProfileRecordsPresenter
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.tweet.publisher.TweetPublisher
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.framework.route.SongNavigator

class DraftsDetailFragment : BaseFragment3(), View.OnClickListener, LogSource, TypeRecyclerView.LoadingListener,
    ProfileDetailBinder.ItemClickListener, ProfileDetailBinder.ItemSecondaryClickListener, ProfileTabContract.ProfileTabView {

    /**
     * Stays null until getOrCreatePresenter runs; every other caller uses presenter?., so their
     * calls are skipped while it is null.
     */
    private var presenter: ProfileTabContract.ProfileTabPresenter? = null

    private var containerView: View? = null
    private var emptyView: View? = null
    private var emptyImage: View? = null
    private var errorView: View? = null
    private var recyclerView: TypeRecyclerView? = null

    /**
     * showList clears and refills this same list and then notifies the adapter; setItems is never
     * called again.
     */
    private val items: MutableList<Any> = mutableListOf()
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * The presenter is created lazily once, so getBasePresenter, onStart and later callers share one
     * instance.
     */
    fun getOrCreatePresenter(): ProfileTabContract.ProfileTabPresenter {
        if (presenter == null) {
            presenter = ProfileRecordsPresenter(this)
        }
        // The only assignment to presenter is the line above, so this cast cannot fail.
        return presenter as ProfileRecordsPresenter
    }

    override fun getBasePresenter(): BasePresenter = getOrCreatePresenter() as BasePresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each item class maps to exactly one binder, so the list may mix these three types;
        // onItemClick checks the same three classes.
        adapter.register(ProfileHolder::class.java, ComposeDraftBinder(this))
        adapter.register(Recording::class.java, DraftAdapter(this))
        adapter.register(TweetDraft::class.java, TweetDraftBinder(this, this))
        adapter.setItems(items)
        return inflater.inflate(R.layout.fragment_drafts_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerView = view.findViewById(R.id.lyt_container)
        emptyView = view.findViewById(R.id.lyt_empty)
        emptyImage = view.findViewById(R.id.iv_empty)
        errorView = view.findViewById(R.id.lyt_error)
        view.findViewById<View>(R.id.btn_retry).setOnClickListener(this)
        // Throws ClassCastException if the layout's rcc_list is not a TypeRecyclerView.
        recyclerView = view.findViewById<View>(R.id.rcc_list) as TypeRecyclerView
        // Pull-to-refresh is off, so only bottom-of-list paging triggers loads from the list
        // itself; full reloads come from onResume, the retry button and draft deletion.
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setLoadingMoreEnabled(true)
        recyclerView?.setLoadingListener(this)
        recyclerView?.setAdapter(adapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
    }

    override fun onStart() {
        super.onStart()
        // onStart always runs before onResume, so the presenter exists by the time onResume
        // refreshes it.
        getOrCreatePresenter().onResume()
    }

    override fun onResume() {
        super.onResume()
        presenter?.refresh()
    }

    override fun onStop() {
        super.onStop()
        // onStop and onDestroy both call onPause, so on teardown it can run twice in a row.
        presenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onPause()
    }

    override fun onRefresh() {
        presenter?.refresh()
    }

    override fun onLoadMore() {
        presenter?.loadMore()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_retry) {
            presenter?.refresh()
        }
    }

    override fun onItemClick(v: View, data: Any?) {
        // Items without data are ignored, and so are data types other than the three below.
        data ?: return
        when (data) {
            // recorder
            is ProfileHolder -> {
                when (v.id) {
                    R.id.btn_retry -> {
                        // Publishing is refused with a toast while TweetPublisher reports it
                        // cannot publish, so no second compose starts.
                        if (!TweetPublisher.canPublish()) {
                            showLongToastResId(R.string.publish_tip_duplicate)
                            return
                        }
                        EventLogger.getInstance().log(getCurrentPageName(), "post", getSourceName(), mutableMapOf<String, Any>())
                        RecorderFacade.executeCompose(data.myRecordings.id)
                    }
                    R.id.icon_draft_compose_close -> {
                        // The fragment does not refresh itself here; the deleted id is broadcast
                        // on RxBus instead.
                        RecordingManager.getInstance().deleteRecording(data.myRecordings.id)
                        RxBus.getInstance().postSticky(LongWrapper(data.myRecordings.id))
                    }
                }
            }
            is Recording -> {
                // The editing flag stops repeated taps from saving and opening the same recording
                // twice; this file never resets it.
                if (data.editing) return
                data.editing = true
                PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getSourceName()))
                // The recording is saved with editing already set to true, before the recorder
                // page is prepared and opened.
                RecordingManager.getInstance().saveRecording(data)
                RecorderFacade.initRecorderPage("", getCurrentPageName(), -1)
                EventLogger.getInstance().log(getCurrentPageName(), "edit", getSourceName(), mutableMapOf<String, Any>())
                // If the fragment is detached, the save and logging above have still happened but
                // no screen opens.
                activity?.let { SongNavigator.openRecording(it, data.id) }
            }
            is TweetDraft -> {
                when (v.id) {
                    R.id.tv_retry -> {
                        if (!TweetPublisher.canPublish()) {
                            showLongToastResId(R.string.publish_tip_duplicate)
                            return
                        }
                        // A null draftContent counts as not a repost. For example, isRepost true
                        // sends a TweetPublishJob, and false or missing sends a DraftPublishJob.
                        val isRepost = data.draftContent?.isRepost ?: false
                        val job: BaseJob = if (isRepost) TweetPublishJob(data) else DraftPublishJob(data)
                        // Logging, the event and finishing the activity happen only if send
                        // accepts the job and the fragment is still attached.
                        if (SendBindHelper.send(job)) {
                            activity?.let { activity ->
                                EventLogger.getInstance().log(getCurrentPageName(), "post", getSourceName(), mutableMapOf<String, Any>())
                                RxBus.getInstance().postSticky(PostTweetEvent(job.jobId, data.draftId))
                                activity.finish()
                            }
                        }
                    }
                    else -> {
                        // Any other view id on a TweetDraft row opens the editor for that draft.
                        activity?.let { activity ->
                            EventLogger.getInstance().log(getCurrentPageName(), "edit", getSourceName(), mutableMapOf<String, Any>())
                            PicassoActivity.launch(activity, data)
                        }
                    }
                }
            }
        }
    }

    override fun onItemSecondaryClick(v: View, data: Any?) {
        if (data == null) return
        // Only TweetDraft rows offer deletion; secondary clicks on other types do nothing.
        if (data is TweetDraft) {
            showDeleteDraftDialog(data)
        }
    }

    private fun showDeleteDraftDialog(draft: TweetDraft) {
        // The liveness check makes the activity!! below non-null and avoids showing a dialog on a
        // finishing activity.
        if (ActivityHelper.isActivityAlive(activity)) {
            AlertDialog.Builder(activity!!)
                .setMessage(R.string.dialog_delete_draft)
                .setNegativeButton(R.string.Cancel, CancelClickListener)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    draft.draftContent?.deleteMedia()
                    TweetDrafts.deleteDraft(draft.draftId, false)
                    presenter?.refresh()
                }
                .show()
        }
    }

    override fun showErrorCode(index: Int) {
        // Out-of-range indexes are ignored; with 3 items, index 3 or -1 does nothing.
        if (index >= 0 && index < adapter.items.size) {
            val position = index // no header row: the adapter position is the index
            // A non-null payload makes RecyclerView pass it to the payload bind path, so the
            // binder can update the row in part instead of rebinding it in full.
            adapter.notifyItemChanged(position, mutableSetOf(""))
        }
    }

    override fun showLoading(hasMore: Boolean) {
        // Ends the refresh indicator and resets the load-more footer after each load.
        recyclerView?.stopRefreshing()
        recyclerView?.resetFooter()
    }

    /**
     * Ignored: the presenter is only ever set by getOrCreatePresenter.
     */
    override fun setPresenter(presenter: ProfileTabContract.ProfileTabPresenter) {
    }

    override fun showEmpty() {
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        emptyImage?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    override fun hideLoading() {
        // Switches to the error state: error layout shown and list hidden, with the empty image
        // left visible.
        errorView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        emptyImage?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    /**
     * The list shows only what the last call passed, so paged loads must deliver every item so
     * far, not just the new page.
     */
    override fun showList(datas: List<Any>, totalNum: String, hasNextPagePre: Boolean) {
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        emptyImage?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        items.clear()
        items.addAll(datas)
        // A full data-set notification rebinds every row, since any part of the list may have
        // changed.
        adapter.notifyDataSetChanged()
    }

    override fun onVisibilityChanged(visible: Boolean) {}

    private var viewCache: HashMap<*, *>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getCurrentPageName(): String {
        // A missing name becomes an empty string so the logging and player calls always receive a
        // non-null value.
        return page ?: ""
    }

    override fun getSourceName(): String {
        return source ?: ""
    }

    companion object {
        /**
         * Values go into the arguments Bundle rather than a constructor, so Android keeps them
         * when it recreates the fragment; source may be null.
         */
        fun newInstance(source: String?, page: String): DraftsDetailFragment {
            return DraftsDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("SOURCE", source)
                    putString("PAGE", page)
                }
            }
        }
    }
}
