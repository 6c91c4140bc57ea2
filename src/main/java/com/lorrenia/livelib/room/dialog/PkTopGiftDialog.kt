/*
 * Shows, as a full-width bottom sheet, a paged list of top gift senders for the current PK of one
 * live room. configureWindow binds the views, the adapter and the load-more listener. onShown then
 * shows the loading view and requests page pageIndex, and each response replaces or extends users
 * before updateList picks the list or the empty-state view. Because onShown and every request
 * callback use the lateinit views, configureWindow must run first. Dismissing clears the adapter
 * and resets paging, and any LiveLabel posted on RxBus closes the dialog.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LivePkTopGiftResponse
import com.lorrenia.livelib.event.LiveLabel
import com.lorrenia.livelib.event.LiveUserEntry
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.adapter.PkTopGiftAdapter
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView
import com.lorrenia.quasato.live.model.LiveUserModel
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList

/**
 * TopGift 列表
 */
class PkTopGiftDialog(activity: Activity, private val liveId: Long) : ResizableDialog(activity) {
    private lateinit var mUsersListRecycler: XRecyclerView
    private lateinit var mAdapter: PkTopGiftAdapter
    private var users: ArrayList<LiveUserModel>? = null
    private lateinit var mLoadingView: STLoadingView
    private lateinit var mErrorView: View
    private lateinit var mIvTip: View
    private lateinit var mNotContentTxv: TextView
    /**
     * Next page to request, starting at 1; it advances only after a page that is not the last
     * arrives.
     */
    private var pageIndex: Int = 1

    override fun onShown() {
        super.onShown()
        showLoadingState()
        fetchTopGifts(liveId)
    }

    override fun getLayoutId(): Int {
        return R.layout.live_room_dialog_pk_top_gift_list
    }

    override fun configureWindow(window: Window?) {
        window ?: return
        mLoadingView = window.findViewById(R.id.lyt_loading)
        mErrorView = window.findViewById(R.id.lyt_error)
        mNotContentTxv = mErrorView.findViewById(R.id.tv_message_2)
        mIvTip = window.findViewById(R.id.iv_tip)
        window.findViewById<View>(R.id.ll_nodata_refresh).visibility = View.GONE

        // Starts as an empty list so the adapter gets a non-null list before the first response.
        users = arrayListOf()
        mAdapter = PkTopGiftAdapter(activity)
        mAdapter.setListener(object : PkTopGiftAdapter.PkGiftListener {
            override fun onUserClick(model: LiveUserModel) {
                // Tapping a row posts a LiveUserEntry carrying this room's liveId on RxBus; the
                // dialog itself does not react to that event.
                val userInfo = UserInfo.parseFromUserModel(model)
                userInfo.liveId = liveId
                RxBus.getDefault().post(LiveUserEntry(userInfo))
            }
        })

        mAdapter.setUsers(users)

        mUsersListRecycler = window.findViewById(R.id.live_room_users_recycler)
        mUsersListRecycler.layoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.VERTICAL, false)
        mUsersListRecycler.adapter = mAdapter
        mUsersListRecycler.setPullRefreshEnabled(false)
        mUsersListRecycler.setLoadingMoreEnabled(true)
        mUsersListRecycler.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                fetchTopGifts(liveId)
            }

            override fun onRefresh() {

            }
        })
        mIvTip.setOnClickListener {
            showGiftTip()
        }

        // Any LiveLabel event dismisses the dialog. It is observed on the main thread because
        // dismiss touches views, and the subscription is handed to addDisposable.
        val disposable = RxBus.getDefault().toObservable(LiveLabel::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dismiss() }
        addDisposable(disposable)
    }

    private fun showGiftTip() {
        // The tip alert is built and shown only when the activity checker reports the activity
        // alive.
        val isAlive = ActivityHelper.checker.isActivityAlive(activity)
        if (isAlive) {
            var dialog = DialogUtils.createAlertDialog(activity!!,
                    "",
                    ResourceUtils.getString(R.string.live_room_pk_gift_tip),
                    ResourceUtils.getString(R.string.OK),
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
            dialog?.show()
        }
    }

    private fun fetchTopGifts(roomId: Long) {
        // Requests page pageIndex of the rank list for this room and LivePkManager's current PK
        // id. Each of the three outcome callbacks re-renders the list and ends the load-more
        // spinner.
        LiveApiRepository.getLivePkRankList(roomId, LivePkManager.instance.getPkId(), pageIndex, object : ApiSubscriber<LivePkTopGiftResponse>() {
            override fun onData(response: LivePkTopGiftResponse?) {
                response?.let {
                    // Page 1 makes users the response's own list, so later pages are appended to
                    // that same list object. A null list leaves users null, and updateList then
                    // shows the empty state.
                    if (pageIndex == 1) {
                        users = it.topGiftList
                    } else {
                        users?.addAll(it.topGiftList!!)
                    }
                    // With pageSum 3: page 1 loads and pageIndex becomes 2, then page 2 loads and
                    // it becomes 3. Page 3 then matches pageSum, so load-more is turned off and
                    // pageIndex stays 3.
                    if (it.pageSum == pageIndex) {
                        mUsersListRecycler.setLoadingMoreEnabled(false)
                    } else {
                        pageIndex++
                    }
                }
                updateList()
                mUsersListRecycler.loadMoreComplete()
            }

            override fun onFinish() {
            }

            // On failure, pages already loaded stay on screen; with nothing loaded, the
            // empty-state view appears.
            override fun showError(errorCode: Int, message: String) {
                Logger2.error("DialogUserListPk", "code=$errorCode; message=$message")
                updateList()
                mUsersListRecycler.loadMoreComplete()
            }

            override fun onNetworkError() {
                updateList()
                mUsersListRecycler.loadMoreComplete()
            }
        })

    }

    /**
     * Null and empty lists both show the empty-state message. Otherwise the list view is shown,
     * and the adapter gets the whole list again and redraws.
     */
    private fun updateList() {
        val models = users
        if (models == null) {
            showErrorState()
            return
        }

        if (models.size == 0) {
            showErrorState()
            return
        }

        showListState()
        mAdapter.setUsers(models)
        mAdapter.notifyDataSetChanged()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the adapter and returning to page 1 makes the next onShown request start again
        // from the first page.
        mAdapter.clearUsers()
        pageIndex = 1
    }

    private fun showErrorState() {
        mUsersListRecycler.visibility = View.GONE
        mLoadingView.visibility = View.GONE
        mErrorView.visibility = View.VISIBLE
        mNotContentTxv.setText(R.string.live_pk_top_gift_not_content)
    }

    private fun showLoadingState() {
        mUsersListRecycler.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        mErrorView.visibility = View.GONE
    }

    private fun showListState() {
        mUsersListRecycler.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mErrorView.visibility = View.GONE
    }

    /**
     * Full width plus the bottom-sheet flag make ResizableDialog anchor this window to the bottom,
     * with theme id 0.
     */
    override val dialogWidth: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun isBottomSheet(): Boolean {
        return true
    }
}
