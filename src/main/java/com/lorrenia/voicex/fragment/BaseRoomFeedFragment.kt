/*
 * Base class for room feed lists. It adds item spacing and background colours, shows a loading
 * state when the view is created, and opens a room when a card is tapped. Leaving the primary
 * state records a timestamp, and coming back after more than five minutes refreshes the feed. A
 * refresh goes through onRequestFinished, which posts a RoomLabelEvent for this fragment's label
 * when the first param is a LoadFeedParam reporting swipeRefresh. Logout events are delivered on
 * the main thread to the overridable onLogout, and that subscription is added as a disposable.
 */
package com.lorrenia.voicex.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.voicex.bean.LoadFeedParam
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.event.RoomLabelEvent
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class BaseRoomFeedFragment<DataModel , PageViewer: ListView, PagePresenter : ListPresenter<DataModel, PageViewer>> : BaseListFragment<DataModel, PageViewer, PagePresenter>(), PartyFeedRoomListener {


    companion object {
    }

    /**
     * Read from the arguments once, on first use. If the argument is missing or of the wrong type,
     * a default popular label is used instead.
     */
    val roomLabel by lazy {
        arguments?.get("key_room_label") as? RoomLabelBean ?: RoomLabelBean(2, ResourceUtils.getString(R.string.multi_room_label_popular), 0)
    }

    /**
     * Pull-to-refresh is disabled for these feeds.
     */
    override val isRefreshEnabled: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.addItemDecoration(SpacingDecoration())
        val bgColor = ResourceUtils.getColor(R.color.ktvlib_room_feed_background_color)
        contentContainer.setBackgroundColor(bgColor)
        contentContainer.setWarmingBackground(bgColor)
        contentContainer.setEmptyBackground(bgColor)
        contentContainer.showLoading()

        subscribeLogout()
    }

    /**
     * The time this fragment last stopped being primary. Zero means it has not left yet, so
     * onPrimary does nothing.
     */
    private var pausedAt = 0L

    override fun onPrimaryChanged(primary: Boolean) {
        super.onPrimaryChanged(primary)
        if (primary) onPrimary(false) else onUnPrimary()
    }

    fun onPrimary(isFirstTime: Boolean) {
        // Reload the feed when it comes back after more than five minutes away.
        if (pausedAt != 0L){
            // The limit is 300000 ms. Leaving at t and returning at t+301000 refreshes the feed;
            // returning at t+299000 does not.
            if (System.currentTimeMillis() - pausedAt > 1000 * 60 * 5){
                refreshFeed()
            }
        }
    }

    fun onUnPrimary() {
        pausedAt = System.currentTimeMillis()
    }

    /**
     * Added as a disposable, so the subscription's lifetime is tied to the base fragment's
     * disposables.
     */
    private fun subscribeLogout() {
        RxBus.getInstance().toObservable(LogoutEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onLogout(it)
                }.let(::addDisposable)
    }

    /**
     * Empty hook that subclasses override to react to logout.
     */
    open  fun onLogout(logoutEvent: LogoutEvent){
    }

    /**
     * Gives every item a 5dp offset on the left and right; the top and bottom offsets stay zero.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration(){
        private var topSpacing = 0
        private var bottomSpacing = 0
        private val horizontalSpacing = DensityUtils.dpToPx(5f)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = topSpacing
            outRect.right = horizontalSpacing
            outRect.left = horizontalSpacing
            outRect.bottom = bottomSpacing
        }
    }

    /**
     * Kept so that repeated taps while offline do not stack up extra alerts.
     */
    private var dialog : AlertDialog? = null
    override fun onFeedRoomClick(bean: PartyFeedRoomBean) {
        // Taps that arrive after the fragment is detached are ignored.
        if (!isAdded) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (dialog == null || !(dialog!!.isShowing)) {
                // The alert cannot be cancelled, so only OK closes it. Pressing OK also clears the
                // reference for the next check.
                dialog = DialogUtils.createConfirmDialog(getContext(), "", ResourceUtils.getString(R.string.party_no_network_tips), ResourceUtils.getString(R.string.OK)) { _, _ ->
                    dialog?.dismiss()
                    dialog = null
                }
                dialog?.setCancelable(false)
                dialog?.show()
            }
            return
        }

        val room = bean.toRoomBean()
        // The room id, indexes, people count and card type are merged into the bypass bean that is
        // passed to the room screen.
        var logBean = LogBypassBean(bean.rInfo, "")
        val extras = HashMap<String, Any?>()
        extras["room_id"] = bean.roomId
        extras["room_index"] = bean.index
        extras["people"] = bean.onlinePeopleCount
        extras["container_type"] = "room_card"
        extras["index"] = bean.posInList
        logBean.fillMap(extras)

        val parcel = IntParcel()
        parcel.value = 1

        ActivityJumpUtil.jumpToKtvRoom(getContext(), room, LogRecordBean.obtain(getLogPageName(),getLogPageId()), logBean, parcel)
    }

    private fun getLogPageName(): String {
        // If the activity is not a LogSource, the page name defaults to "main" and the id to an
        // empty string.
        val logPage = activity as LogSource? ?: return "main"
        return logPage.getCurrentPageName()
    }

    private fun getLogPageId(): String {
        val logPage = activity as LogSource? ?: return ""
        return logPage.getSourceName()
    }

    /**
     * Fetches nothing itself. It reports a finished refresh carrying a LoadFeedParam, which
     * triggers the label event.
     */
    fun refreshFeed() {
        onRequestFinished(true, LoadFeedParam(true))
    }

    override fun onRequestFinished(isRefresh: Boolean, vararg params: Any) {
        super.onRequestFinished(isRefresh, *params)
        // Only a LoadFeedParam in the first slot counts. Any other value, or no params at all,
        // skips the label event.
        val isSwipeRefresh = (params.getOrNull(0) as? LoadFeedParam)?.swipeRefresh ?: false
        if (isSwipeRefresh) {
            RxBus.getInstance().post(RoomLabelEvent(roomLabel))
        }
    }

    /**
     * True when the container is showing its empty view, not merely when the adapter has no items.
     */
    fun isListEmpty(): Boolean {
        return contentContainer.isEmptyShowing()
    }

}
