/*
 * Shows a paged list of followers for the user id passed in the intent. It also offers a retry
 * view, follow on long press and jumps into rooms. loadFollowers asks the presenter for the first
 * page, keeps the next-page cursor in callback and passes the converted rows to refreshObserver,
 * which replaces mFollowerData. Scrolling near the end calls loadMoreFollowers, whose observer
 * appends rows. updateList always rebuilds the adapter's list from mFollowerData, adding a
 * load-more row while a cursor remains. isLoading stops overlapping page requests, and follow
 * events plus bus events for rooms and blocks refresh rows or reload the list.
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
import com.lorrenia.quasato.profile.contract.FanListContract
import com.lorrenia.quasato.profile.presenter.FollowerListPresenter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class FollowerListActivity : BaseMvpActivity<FanListContract.FanListPresenter, FanListContract.FanListView>(), FanListContract.FanListView {

    /**
     * 将要加载哪个用户的粉丝列表
     */
    private val mReqUserID by lazy { intent.getStringExtra("request_user_id") }

    /**
     * Only FriendItem rows are ever added here; the load-more row goes only into the copy that
     * updateList builds, never into this list.
     */
    private val mFollowerData by lazy { mutableListOf<Any>() }
    /**
     * Built once with the loading text; this same instance is appended as the last row on every
     * updateList while a cursor exists.
     */
    private val mLoadMoreModel: LoadMoreComponent.Model by lazy {
        LoadMoreComponent.Model(
                ResourceUtils.getString(R.string.loading))
    }

    /**
     * Next-page cursor from the latest response, written inside the map step before the rows are
     * converted. It is null until a response arrives, and loadMoreFollowers does nothing while it
     * is null.
     */
    private var callback: String? = null
    /**
     * While true, the scroll listener asks for no further page; observers clear it in onFinish and
     * in resetLoadState.
     */
    private var isLoading = false
    private var firstLoad = true //是否第一次加载列表

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mRvFollower: RecyclerView by bindView(R.id.rv_follower)
    private val mNoContentView: NoContentView by bindView(R.id.view_no_content)

    private val mAdapter by lazy {
        FollowListAdapter(true)
    }
    private val mProgress: STProgress by lazy { STProgress(this) }

    override fun createPresenter(): FanListContract.FanListPresenter {
        return FollowerListPresenter()
    }

    /**
     * Used as the page name in the LogRecordBean passed when a profile is opened from this list.
     */
    override fun getCurrentPageName(): String = "follower_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower_list)

        setupViews()
        subscribeEvents()
    }

    private fun setupViews() {
        // Without a user id there is nothing to request, so the activity shows a toast and closes
        // before any list setup or network call.
        if (mReqUserID.isNullOrEmpty()) {
            showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            finish()
            return
        }
        mNoContentView.setNoContentText(ResourceUtils.getString(R.string.tip_unknown_error))
        mNoContentView.setButtonContent("")
        mNoContentView.refreshButton.style = QuasaToButton.Style.gray
        // The retry button on the error view reloads from the first page.
        mNoContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(button: View) {
                loadFollowers()
            }
        })
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        mAdapter.setListener(object : FollowListAdapter.ProfileActionListener {

            override fun onUserClick(userId: String) {
                val logBean = LogRecordBean(getCurrentPageName(), getSourceName(), 0)
                ProfileNavigator.openProfile(this@FollowerListActivity, userId, logBean)
            }

            // The follow request is tagged "follower_list", and followEventConsumer ignores events
            // with that tag, so this row is updated here from the response instead.
            override fun onUserLongClick(userId: String) {
                UserManager.follow("follower_list", userId)
                        .subscribe(object : ApiSubscriber<FollowResponseBean>() {
                            override fun onData(followResponseBean: FollowResponseBean?) {
                                showToast(ResourceUtils.getString(R.string.follow_success))
                                // The first row whose userId equals the followed id is updated
                                // in place, and only that row is redrawn.
                                val model = mFollowerData.firstOrNull { if (it is FriendItem) it.userId == userId else false }
                                if (model != null && model is FriendItem) {
                                    // A null response sets both flags to false.
                                    model.isFollowing = followResponseBean?.isFollow() ?: false
                                    model.isFriend = followResponseBean?.isFriend() ?: false
                                    mAdapter.updateModel(model)
                                }
                            }

                            override fun showError(code: Int, msg: String?) {
                                // The server message is shown when present; otherwise a generic
                                // failure text.
                                showToast(if (msg == null) getString(R.string.follow_fail) else msg)
                            }

                            override fun onNetworkError() {
                                showToast(ResourceUtils.getString(R.string.network_error))
                            }

                            override fun onFinish() {
                            }
                        })
            }

            override fun onUserAction(roomId: String?, status: String?, entry: String?) {
                RoomStateLabelHelper.jumpToRoom(this@FollowerListActivity, roomId, status, entry)
            }

            override fun onUserCheck(roomId: String?, status: String?): Boolean? {
                return RoomStateLabelHelper.checkLiveEnded(roomId, status)
            }
        })
        mRvFollower.layoutManager = LinearLayoutManager(this)

        // Loads more when the last visible row is within three rows of the end. For example, with
        // 20 items, last visible index 17 gives 20 <= 20 and loads, while index 16 gives 20 <= 19
        // and does not.
        mRvFollower.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because the layout manager is set to a LinearLayoutManager just
                // above.
                val layoutManager = mRvFollower.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (!isLoading && totalItemCount <= lastVisibleItem + 3) {
                    loadMoreFollowers()
                }
            }

        })
        mRvFollower.setAdapter(mAdapter)
        // Follow changes made elsewhere reach the rows through followEventConsumer.
        addDisposable(UserManager.followEvents().subscribe(followEventConsumer))

        loadFollowers()
    }

    private fun subscribeEvents() {
        // Any LiveRoomModel posted on the bus redraws every row on the main thread; the event's
        // contents are not read.
        addDisposable(RxBus.getInstance()
                .toObservable(LiveRoomModel::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mAdapter.notifyDataSetChanged() })

        // A block event reloads the whole list from the first page, replacing the current rows.
        addDisposable(RxBus.getInstance().toObservable(BlockEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadFollowers() })
    }

    private fun loadFollowers() {
        showLoadingDelayed()
        // The request starts before the spinner appears, and isLoading is only set by the delayed
        // spinner callback.
        presenter.getFanList(mReqUserID)
                .map {
                    callback = it.callback
                    presenter.convertToUsers(it)
                }
                .subscribe(refreshObserver)
    }

    /**
     * The spinner shows only if 700 ms pass while firstLoad is still true. If the first response
     * arrives sooner, resetLoadState clears firstLoad and no spinner appears; later reloads never
     * show one.
     */
    private fun showLoadingDelayed() {
        mRvFollower.postDelayed({
            if (firstLoad) {
                isLoading = true
                mProgress.show()
            }
        }, 700)
    }

    private fun loadMoreFollowers() {
        // With no cursor from an earlier page there is nothing to continue from.
        if (callback == null) return
        isLoading = true
        presenter.getMoreFanList(callback!!)
                .map {
                    callback = it.callback
                    presenter.convertToUsers(it)
                }
                .subscribe(loadMoreObserver)
    }

    private val refreshObserver = object : ApiSubscriber<ArrayList<FriendItem>>() {
        // Replaces all rows with the first page. An empty page shows the empty view, and the
        // adapter is not given the empty list.
        override fun onData(list: ArrayList<FriendItem>) {
            mFollowerData.clear()
            mFollowerData.addAll(list)
            if (mFollowerData.isEmpty()) {
                mNoContentView.showEmpty()
            } else {
                mNoContentView.hide()
                updateList()
            }
            resetLoadState()
        }

        override fun onFinish() {
            isLoading = false
        }

        // With no rows yet, the full error view with its retry button is shown; otherwise a toast
        // appears and the existing rows stay visible.
        override fun showError(code: Int, message: String?) {
            resetLoadState()
            if (mFollowerData.isEmpty()) {
                mNoContentView.showError(getString(R.string.tip_unknown_error), getString(R.string.title_activity_find_friend))
            } else {
                showToast(if (message == null) getString(R.string.tip_unknown_error) else message)
                mNoContentView.hide()
            }
        }

        // Same split as showError: the full network-error view when the list is empty, otherwise a
        // toast over the kept rows.
        override fun onNetworkError() {
            resetLoadState()
            if (mFollowerData.isEmpty()) {
                mNoContentView.showNetworkError(ResourceUtils.getString(R.string.network_error), "")
            } else {
                showToast(ResourceUtils.getString(R.string.network_error))
                mNoContentView.hide()
            }
        }
    }

    /**
     * Ends the first-load phase, so a delayed spinner still pending will no longer show.
     */
    private fun resetLoadState() {
        firstLoad = false
        isLoading = false
        mProgress.dismiss()
    }

    private val loadMoreObserver = object : ApiSubscriber<java.util.ArrayList<FriendItem>>() {
        override fun onData(list: java.util.ArrayList<FriendItem>) {
            // callback already holds the new cursor, so updateList drops the load-more row once no
            // next page remains.
            mFollowerData.addAll(list)
            updateList()
        }

        override fun onFinish() {
            isLoading = false
        }

        // Load-more failures only toast; the rows and the cursor stay as they were, so scrolling
        // again retries.
        override fun showError(code: Int, message: String?) {
            showToast(if (message == null) getString(R.string.tip_unknown_error) else message)
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }
    }

    /**
     * Passes a fresh list each time, so the adapter never holds mFollowerData itself.
     */
    private fun updateList() {
        val models = mutableListOf<Any>()
        models.addAll(mFollowerData)
        if (!callback.isNullOrEmpty()) {
            models.add(mLoadMoreModel)
        }
        mAdapter.setItems(models)
    }


    /**
     * Sets isFollowing on the first row whose userId matches and redraws the whole adapter;
     * isFriend is left unchanged here.
     */
    private val followEventConsumer: Consumer<FollowEvent> = object : Consumer<FollowEvent> {
        override fun accept(event: FollowEvent) {
            if (event.tag == "follower_list")
                return

            val model = mFollowerData.firstOrNull { if (it is FriendItem) it.userId == event.userID else false }
            if (model != null && model is FriendItem) {
                model.isFollowing = event.isFollow
                mAdapter.notifyDataSetChanged()
            }
        }
    }

}
