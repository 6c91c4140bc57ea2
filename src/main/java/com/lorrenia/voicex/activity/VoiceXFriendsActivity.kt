/*
 * Shows a paged list of friends for the user whose id arrives in the request_user_id extra, as set
 * by Launcher.start. The presenter fetches a page and turns it into FriendItem rows. Each
 * response's callback value is kept as the cursor for the next page, and refreshList rebuilds the
 * adapter from followee plus a loading footer while a cursor remains. Scrolling near the end pages
 * in more, while a block event or the retry button reloads from the start. Follow events from
 * elsewhere update rows only on the current user's own list, and the loadingMore flag keeps page
 * requests from overlapping.
 */
package com.lorrenia.voicex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.live.R as LiveR
import com.lorrenia.quasato.R
import com.lorrenia.quasato.liveinterfacelib.model.LiveRoomModel
import com.lorrenia.quasato.online.party.RoomStateLabelHelper
import com.lorrenia.quasato.profile.binder.FollowListAdapter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.voicex.follow.FollowContract
import com.lorrenia.voicex.follow.impl.FollowFriendsPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class VoiceXFriendsActivity : BaseMvpActivity<FollowContract.Presenter, FollowContract.View>(), FollowContract.View {

    /**
     * Paging cursor from the last response; null makes loadMore return at once, and a non-empty
     * value adds the loading footer row.
     */
    private var callback: String? = null

    private val reqUserId  by lazy {
        intent.getStringExtra("request_user_id")
    }

    /**
     * Every FriendItem loaded so far, in the order received; the adapter's item list is built from
     * it by refreshList.
     */
    private val followee by lazy {
        mutableListOf<Any>()
    }

    private val loadMoreModel by lazy {
        LoadMoreComponent.Model(ResourceUtils.getString(R.string.loading))
    }

    /**
     * The flag is true when the list belongs to someone other than the signed-in user.
     */
    private val adapter by lazy {
        FollowListAdapter(UserManager.getCurrentUserId() != reqUserId)
    }

    private val progress by lazy {
        LoadingDialog(this)
    }

    private val toolbar: Toolbar by bindView(LiveR.id.toolbar)
    private val rvFollowee: RecyclerView by bindView(R.id.rv_followee)
    private val noContentView: NoContentView by bindView(LiveR.id.view_no_content)

    override fun createPresenter(): FollowContract.Presenter = FollowFriendsPresenter()

    /**
     * Stays true until the first response or error reaches stopLoading; showLoadingDelayed checks
     * it, so the dialog appears only if that first load takes longer than 700 ms.
     */
    private var initialLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followee_list)
        setupViews()
        subscribeEvents()
    }

    private fun setupViews() {
        // Without a user id there is nothing to fetch, so the screen closes before any list setup
        // or request.
        if (reqUserId.isNullOrEmpty()) {
            showToast(ResourceUtils.getString(LiveR.string.tip_unknown_error))
            finish()
            return
        }
        toolbar.title = ResourceUtils.getString(R.string.Friends)
        noContentView.setNoContentText(ResourceUtils.getString(LiveR.string.tip_unknown_error))
        noContentView.setButtonContent("")
        noContentView.refreshButton.style = QuasaToButton.Style.gray
        // The retry button reloads from the first page.
        noContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                loadFirstPage()
            }
        })
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        adapter.setListener(object : FollowListAdapter.ProfileActionListener {
            override fun onUserClick(userID: String) {
                // The profile opens with a log record naming this page and its source.
                val logItem = LogRecordBean(getPageName(), getSource(), 0)
                ProfileNavigator.openProfile(
                    this@VoiceXFriendsActivity,
                    userID,
                    logItem,
                )
            }

            // A long press only follows; it never unfollows.
            override fun onUserLongClick(userID: String) {
                follow(userID)
            }

            override fun onUserAction(liveId: String?, source: String?, action: String?) {
                RoomStateLabelHelper.jumpToRoom(this@VoiceXFriendsActivity, liveId, source, action)
            }

            override fun onUserCheck(liveId: String?, liveType: String?): Boolean? {
                return RoomStateLabelHelper.checkLiveEnded(liveId, liveType)
            }
        })
        rvFollowee.layoutManager = LinearLayoutManager(this)
        rvFollowee.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = rvFollowee.layoutManager as LinearLayoutManager
                val itemCount: Int = linearLayoutManager.itemCount
                val lastItemPosition: Int = linearLayoutManager.findLastVisibleItemPosition()
                // Pages in when the last visible row is within three of the end and no request is
                // running: with 20 items, reaching position 17 gives 20 <= 20 and triggers
                // loadMore.
                if (!loadingMore && itemCount <= lastItemPosition + 3) {
                    loadMore()
                }
            }
        })
        rvFollowee.adapter = adapter
        addDisposable(UserManager.followEvents().subscribe(object : Consumer<FollowEvent> {
            override fun accept(event: FollowEvent) {
                // Only on the current user's own list. Events tagged "following_list" come from
                // follow() here, which updates its item itself, so they are skipped. A matched
                // item takes the new state and, on unfollow, is removed from followee.
                if (UserManager.isCurrentUser(reqUserId) && "following_list" != event.tag) {
                    followee.find { item ->
                        item is FriendItem && item.userId == event.userID
                    }?.let {
                        if (it is FriendItem) {
                            it.isFollowing = event.isFollow
                           if (!event.isFollow) followee.remove(it)
                            refreshList()
                        }
                    }
                }
            }

        }))
        loadFirstPage()
    }

    private fun subscribeEvents() {
        // Any live room change on the bus redraws every row, so rows showing room state are
        // rebound.
        addDisposable(RxBus.getInstance().toObservable(LiveRoomModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<LiveRoomModel> {
                override fun accept(it: LiveRoomModel) {
                    adapter.notifyDataSetChanged()
                }

            }))
        // A block changes who may appear, so the list is fetched again from the first page.
        addDisposable(RxBus.getInstance().toObservable(BlockEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BlockEvent> {
                override fun accept(t: BlockEvent) {
                    loadFirstPage()
                }

            }))
    }

    /**
     * The "following_list" tag lets the follow-event subscriber in setupViews skip this change,
     * because onData here updates the row itself through adapter.updateItem without rebuilding the
     * list.
     */
    private fun follow(userId: String) {
        UserManager.follow("following_list", userId)
            .subscribe(object : ApiSubscriber<FollowResponseBean>() {
                override fun onData(data: FollowResponseBean?) {
                    showToast(ResourceUtils.getString(LiveR.string.follow_success))
                    // Matching is by exact id; find takes the first hit.
                    followee.find {
                        it is FriendItem && it.userId == userId
                    }?.let {
                        if (it is FriendItem) {
                            it.isFollowing = true
                        }
                        adapter.updateItem(it as FriendItem)
                    }
                }

                // The server message is preferred; the generic failure text is used only when it
                // is null.
                override fun showError(code: Int, p1: String?) {
                    showToast(p1 ?: ResourceUtils.getString(LiveR.string.follow_fail))
                }

                override fun onNetworkError() {
                    showToast(ResourceUtils.getString(LiveR.string.network_error))
                }

                override fun onFinish() {

                }

            })
    }

    /**
     * Runs on start, retry and block events. The map step stores the new cursor before conversion,
     * so refreshList in firstPageCallback already knows whether more pages exist.
     */
    private fun loadFirstPage() {
        showLoadingDelayed()
        presenter.fetchFriends(reqUserId)
            .map { model ->
                callback = model.callback
                presenter.toUserList(model)
            }
            .subscribe(firstPageCallback)
    }

    private fun showLoadingDelayed() {
        // Posted on the list view, so it runs on the main thread. Setting loadingMore here also
        // blocks scroll paging while the dialog is up, until stopLoading clears it.
        rvFollowee.postDelayed({
            if (initialLoad) {
                loadingMore = true
                progress.show()
            }
        }, 700)
    }

    private fun refreshList() {
        // A fresh list goes to the adapter each time, so later changes to followee do not alter
        // the list it holds. For example, 5 friends plus a cursor give 6 rows, the last being the
        // footer.
        val items = mutableListOf<Any>()
        items.addAll(followee)
        if (!callback.isNullOrEmpty()) {
            items.add(loadMoreModel)
        }
        adapter.setItems(items)

    }

    private var loadingMore = false

    /**
     * Replaces followee with the first page. On error, the full-screen error shows only when
     * nothing is loaded; otherwise a toast appears and the loaded rows stay visible.
     */
    private val firstPageCallback = object : ApiSubscriber<ArrayList<FriendItem>>() {
        override fun onData(data: ArrayList<FriendItem>) {
            followee.clear()
            followee.addAll(data)
            if (followee.isEmpty()) {
                noContentView.showEmpty()
            } else {
                noContentView.hide()
                refreshList()
            }
            stopLoading()
        }

        // Clears the paging guard when the request finishes; stopLoading also clears it on data
        // and errors.
        override fun onFinish() {
            loadingMore = false
        }

        override fun showError(code: Int, p1: String?) {
            stopLoading()
            if (followee.isEmpty()) {
                noContentView.showError(
                    getString(LiveR.string.tip_unknown_error),
                    getString(LiveR.string.title_activity_find_friend)
                )
            } else {
                showToast(p1 ?: getString(LiveR.string.tip_unknown_error))
                noContentView.hide()
            }
        }

        override fun onNetworkError() {
            stopLoading()
            if (followee.isEmpty()) {
                noContentView.showNetworkError(ResourceUtils.getString(LiveR.string.network_error), "")
            } else {
                showToast(ResourceUtils.getString(LiveR.string.network_error))
                noContentView.hide()
            }
        }
    }

    /**
     * Shared end of first-page loading. Once it has run, later first-page reloads never show the
     * delayed dialog.
     */
    private fun stopLoading() {
        initialLoad = false
        loadingMore = false
        progress.dismiss()
    }

    private fun loadMore() {
        // No cursor means no further pages.
        val localCallback = callback ?: return
        loadingMore = true
        presenter.fetchMoreFriends(localCallback)
            .map { model ->
                callback = model.callback
                presenter.toUserList(model)
            }
            .subscribe(nextPageCallback)
    }

    /**
     * Appends each further page. Errors only show a toast; since the map step did not run, the
     * cursor is unchanged and the next scroll asks for the same page again.
     */
    private val nextPageCallback = object : ApiSubscriber<ArrayList<FriendItem>>() {
        override fun onData(data: ArrayList<FriendItem>) {
            followee.addAll(data)
            refreshList()
        }

        override fun onFinish() {
            loadingMore = false
        }

        override fun showError(code: Int, p1: String?) {
            showToast(p1 ?: getString(LiveR.string.tip_unknown_error))
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(LiveR.string.network_error))
        }
    }

    override fun getPageName(): String = "followee_page"

    companion object Launcher {
        /**
         * A null context leaves the activity unstarted; a null id still starts it, and setupViews
         * then closes it.
         */
        fun start(context: Context?, reqUserId: String?) {
            val intent = Intent(context, VoiceXFriendsActivity::class.java).apply {
                putExtra("request_user_id", reqUserId)
            }
            context?.startActivity(intent)
        }
    }
}
