/*
 * Shows the users that a given user follows, one page at a time, in a list. loadFollowees fetches
 * the first page and replaces mFolloweeData. Scrolling near the end calls loadMoreFollowees, which
 * adds the next page using the callback cursor saved from the previous response. updateList
 * rebuilds the adapter rows from mFolloweeData and adds a loading footer while a cursor remains.
 * isLoading stops page requests from overlapping, and isFirstLoadSuc decides whether the delayed
 * progress indicator may still appear. Follow events, live-room bus events and block events keep
 * the visible rows in step with changes made elsewhere.
 */
package com.lorrenia.quasato.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.liveinterfacelib.model.LiveRoomModel
import com.lorrenia.quasato.online.party.RoomStateLabelHelper
import com.lorrenia.quasato.profile.binder.FollowListAdapter
import com.lorrenia.quasato.profile.contract.FollowListContract.FollowListPresenter
import com.lorrenia.quasato.profile.contract.FollowListContract.FollowListView
import com.lorrenia.quasato.profile.presenter.FolloweeListPresenter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers

class FolloweeListActivity : BaseMvpActivity<FollowListPresenter, FollowListView>(), FollowListView {

    /**
     * Read lazily from the launching intent. A null or empty value makes initViews show an error
     * toast and close the activity before any request is made.
     */
    private val mReqUserID by lazy {
        intent.getStringExtra(EXTRA_REQ_ID)
    }

    private val mFolloweeData: MutableList<Any> by lazy {
        mutableListOf<Any>()
    }

    private val mLoadMoreModel by lazy {
        LoadMoreComponent.Model(ResourceUtils.getString(R.string.loading))
    }

    /**
     * Paging cursor taken from the last page response. While it is non-empty, the footer is shown
     * and scrolling can request another page. Null or empty means there are no more pages.
     */
    private var callback: String? = null
    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     */
    private var isLoading: Boolean = false
    /**
     * Stays true only until the first load finishes, whether it succeeds or fails. After that,
     * showProgressDelayed never shows the indicator again.
     */
    private var isFirstLoadSuc = true

    private val mAdapter: FollowListAdapter by lazy {
        // The flag passed in is true when the list belongs to someone other than the current user.
        FollowListAdapter(UserManager.getCurrentUserId() != mReqUserID)
    }

    private val mProgress: STProgress by lazy {
        STProgress(this)
    }

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mRvFollowee: RecyclerView by bindView(R.id.rv_followee)
    private val mNoContentView: NoContentView by bindView(R.id.view_no_content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followee_list)
        initViews()
        registerEvents()
    }

    private fun initViews() {
        // The return is needed because finish() does not stop the rest of this method from
        // running, and the setup below uses the id.
        if (mReqUserID.isNullOrEmpty()) {
            showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            finish()
            return
        }

        mNoContentView.apply {
            setNoContentText(ResourceUtils.getString(R.string.tip_unknown_error))
            setButtonContent("")
            refreshButton.style = QuasaToButton.Style.gray
            setListener(object : QuasaToButton.ClickListener {
                override fun onClick(view: View) {
                    // The retry button reloads from the first page.
                    loadFollowees()
                }
            })
        }

        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }

        mAdapter.setListener(object : FollowListAdapter.ProfileActionListener {
            override fun onUserClick(userID: String) {
                ProfileNavigator.openProfile(this@FolloweeListActivity, userID, LogRecordBean(pageName, sourceName, 0))
            }

            override fun onUserLongClick(userID: String) {
                followUser(userID)
            }

            override fun onUserAction(roomid: String?, status: String?, liveType: String?) {
                RoomStateLabelHelper.jumpToRoom(this@FolloweeListActivity, roomid, status, liveType)
            }

            override fun onUserCheck(roomid: String?, status: String?): Boolean? {
                return RoomStateLabelHelper.checkLiveEnded(roomid, status)
            }

        })

        mRvFollowee.layoutManager = LinearLayoutManager(this)
        mRvFollowee.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // For example, with 20 items, the next page is requested once position 17 is the
                // last visible one, because 20 <= 17 + 3.
                val layoutManger = mRvFollowee.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManger.findLastVisibleItemPosition()
                val totalItemCount = layoutManger.itemCount
                // load the next page once the end of the list is within three items
                if (!isLoading && totalItemCount <= lastVisibleItem + 3) {
                    loadMoreFollowees()
                }
            }
        })
        mRvFollowee.adapter = mAdapter
        // Follow events are handled only when this is the current user's own list. Events tagged
        // "following_list" are skipped because followUser below already updates that row itself.
        addDisposable(UserManager.followEvents().subscribe { event ->
            if (UserManager.isCurrentUser(mReqUserID) && event.tag != "following_list") {
                val temp = mFolloweeData.firstOrNull {
                    (it as? FollowFriendAdapter.FriendItem)?.run {
                        // Matching is by exact id, and only the first hit is used.
                        userId == event.userID
                    } ?: false
                }

                (temp as? FollowFriendAdapter.FriendItem)?.run {
                    isFollowing = event.isFollow
                    // On unfollow, the matched entry is removed from the list and the list is
                    // redrawn without it.
                    if (!event.isFollow) {
                        mFolloweeData.remove(temp)
                    }
                    updateList()
                }
            }
        })
        loadFollowees()
    }

    private fun registerEvents() {
        addDisposable(RxBus.getInstance()
                .toObservable(LiveRoomModel::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Redraws every row without changing the data.
                    mAdapter.notifyDataSetChanged()
                })

        //拉黑消息屏蔽,刷新列表
        addDisposable(RxBus.getInstance()
                .toObservable(BlockEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A block event reloads the whole list from the first page.
                    loadFollowees()
                })
    }

    override fun createPresenter(): FollowListPresenter {
        return FolloweeListPresenter()
    }

    override fun getPageName(): String {
        return "followee_page"
    }

    private fun followUser(userID: String) {
        // This is the same tag that the follow-event subscriber in initViews skips, so a follow
        // started from this screen is handled only here.
        UserManager.follow("following_list", userID).subscribe(object : ApiSubscriber<FollowResponseBean>() {
            override fun onFinish() {

            }

            override fun onData(response: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))
                // The matching here is the same exact-id matching used for follow events. Only
                // the first matching item is marked and redrawn.
                val temp = mFolloweeData.firstOrNull {
                    (it as? FollowFriendAdapter.FriendItem)?.run {
                        userId == userID
                    } ?: false
                }

                (temp as? FollowFriendAdapter.FriendItem)?.run {
                    isFollowing = true
                    // Only the changed row is redrawn; the list is not rebuilt.
                    mAdapter.updateItem(this)
                }
            }

            override fun showError(errorCode: Int, error: String?) {
                showToast(error ?: ResourceUtils.getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        })
    }

    private fun loadFollowees() {
        showProgressDelayed()
        // The cursor is stored inside map, before conversion, so updateList in onData sees the new
        // cursor when it decides whether to add the footer.
        presenter.getFollowList(mReqUserID)
                .map { list -> callback = list.callback; presenter.convertToUsers(list) }
                .subscribe(fetchListener)
    }

    private fun showProgressDelayed() {
        // After 700 ms, the progress shows only if the first load has still not finished. A fast
        // first load, and every later reload, skip it. This delayed block is the only place a
        // first-page load sets isLoading.
        mRvFollowee.postDelayed({ if (isFirstLoadSuc) { isLoading = true; mProgress.show() } }, 700)
    }

    /**
     * When a first-page load fails, a full-screen error is shown only if nothing is loaded yet. If
     * rows are already on screen, they stay and the error appears as a toast instead.
     */
    private val fetchListener = object : ApiSubscriber<ArrayList<FollowFriendAdapter.FriendItem>>() {
        override fun onFinish() {
            isLoading = false
        }

        override fun showError(errorCode: Int, error: String?) {
            onLoadDone()
            if (mFolloweeData.isEmpty()) {
                mNoContentView.showError(getString(R.string.tip_unknown_error), getString(R.string.title_activity_find_friend))
            } else {
                showToast(error ?: getString(R.string.tip_unknown_error))
                mNoContentView.hide()
            }
        }

        override fun onNetworkError() {
            onLoadDone()
            if (mFolloweeData.isEmpty()) {
                mNoContentView.showNetworkError(ResourceUtils.getString(R.string.network_error), "")
            } else {
                showToast(ResourceUtils.getString(R.string.network_error))
                mNoContentView.hide()
            }
        }

        override fun onData(response: ArrayList<FollowFriendAdapter.FriendItem>) {
            // A first-page result replaces the whole list instead of adding to it, so reloads
            // after a block or a retry do not duplicate rows.
            mFolloweeData.clear()
            mFolloweeData.addAll(response)
            if (mFolloweeData.isEmpty()) {
                mNoContentView.showEmpty()
            } else {
                mNoContentView.hide()
                updateList()
            }
            onLoadDone()
        }
    }

    private fun updateList() {
        // The rows are rebuilt from scratch each time, so the footer is never added twice. It
        // disappears once the cursor runs out.
        val models = mutableListOf<Any>().apply {
            addAll(mFolloweeData)
            if (!callback.isNullOrEmpty()) {
                add(mLoadMoreModel)
            }
        }
        mAdapter.setItems(models)
    }

    private fun onLoadDone() {
        isFirstLoadSuc = false
        isLoading = false
        mProgress.hide()
    }

    private fun loadMoreFollowees() {
        // A null or empty cursor stops paging here, matching updateList hiding the footer.
        if (callback.isNullOrEmpty()) {
            return
        }

        // The flag is set before the request so that scroll callbacks arriving while it runs do
        // not call this method again. onFinish clears it.
        isLoading = true
        presenter.getMoreFollowList(callback!!)
                .map {
                    callback = it.callback
                    presenter.convertToUsers(it)
                }.subscribe(fetchMoreListener)
    }

    /**
     * Errors on later pages only show a toast. Because map runs only on a successful result, the
     * cursor stays the same, and the next scroll retries the same page.
     */
    private val fetchMoreListener = object : ApiSubscriber<ArrayList<FollowFriendAdapter.FriendItem>>() {
        override fun onFinish() {
            isLoading = false
        }

        override fun showError(errorCode: Int, error: String?) {
            showToast(error ?: getString(R.string.tip_unknown_error))
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }

        override fun onData(response: ArrayList<FollowFriendAdapter.FriendItem>) {
            // New items are added after the existing ones. Any item received twice is not removed.
            mFolloweeData.addAll(response)
            updateList()
        }
    }


    companion object {
        /**
         * Intent extra key under which the launching screen passes the id of the user whose
         * followees are listed.
         */
        private const val EXTRA_REQ_ID = "request_user_id"
    }

}
