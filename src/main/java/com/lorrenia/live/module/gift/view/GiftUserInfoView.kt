/*
 * Shows who a gift will go to, in one of three modes: a single receiver's avatar with a data-card
 * button (1), a horizontal list of candidate receivers with a select-all toggle (2), or nothing
 * (0). The attached GiftSendToUserListener is both source and sink: refreshReceiverMode pulls the
 * single receiver or the receiver list from it, then reports back the mode and the selected uids.
 * Selection state lives on the items in dataList. List taps return through onUserSelected and the
 * toggle through setAllSelected, and each change re-reports the uids. With no listener set,
 * refreshReceiverMode finds no receivers and falls to mode 0.
 */
package com.lorrenia.live.module.gift.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.live.R
import com.lorrenia.live.module.gift.adapter.UserAdapter
import com.lorrenia.live.module.gift.adapter2.GiftReceiverAdapter
import com.lorrenia.live.module.gift.listener.GiftSendToUserListener
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * 礼物框接收礼物用户视图
 */
class GiftUserInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener,
    GiftReceiverAdapter.ReceiverSelectListener {
    companion object {

    }

    private lateinit var singleUserLayout: RelativeLayout
    private lateinit var multiUserLayout: LinearLayout
    private lateinit var multiUserRV: RecyclerView
    private lateinit var singleAv: AvatarView
    private lateinit var sendToText: TextView
    private lateinit var userDataCardIv: ImageView
    private lateinit var sendToAllTv: TextView
    private lateinit var userInterceptor: View

    /**
     * 用户选择列表 adapter
     */
    private var userAdapter: UserAdapter? = null

    /**
     * Supplies the receivers and receives every mode and selection change; each call on it is
     * null-safe, so an unset listener turns those calls into no-ops.
     */
    private var giftViewListener: GiftSendToUserListener? = null

    fun setIGiftViewSendToUser(listener: GiftSendToUserListener?) {
        this.giftViewListener = listener
    }

    // 是否全部选中
    private var isAllSelected = false
    // 单人接收情况下当前的用户
    private var currentUser: BaseUserModel? = null

    /**
     *  GiftUserInfoShowMode
     *  1 是单人接收模式
     *  2 是多人接收模式
     *  0 不显示接收用户
     */
    private var userShowMode = 0

    /**
     * Rows for mode 2, rebuilt by refreshReceiverMode; selection code flips the selected flag on
     * these items in place rather than replacing them.
     */
    private val dataList = ArrayList<GiftReceiverAdapter.ReceiverItemModel>()

    /**
     * Views must be bound before initAdapter attaches to multiUserRV and updateLayoutVisibility
     * touches both layouts; with the mode still 0, both start hidden.
     */
    init {
        initViews()
        initAdapter()
    }

    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_gift_user_info_view, this)
        singleUserLayout = findViewById(R.id.gift_received_user_info_ll)
        multiUserLayout = findViewById(R.id.gift_received_user_list_ll)
        multiUserRV = findViewById(R.id.gift_received_user_list)
        userDataCardIv = findViewById(R.id.user_data_card_iv)
        singleAv = findViewById(R.id.gift_received_user)
        sendToText = findViewById(R.id.send_to_text)
        sendToAllTv = findViewById(R.id.send_to_all)
        userInterceptor = findViewById(R.id.user_interceptor)
        singleAv.setBorder(R.color.white, 0.5f)
        userDataCardIv.setOnClickListener(this)
        multiUserRV.addItemDecoration(HorizontalItemDecoration())
        multiUserRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Flips relative to isAllSelected, which onUserSelected keeps in step with per-item taps,
        // so one tap after all rows were picked one by one clears them all.
        sendToAllTv.setOnClickListener {
            setAllSelected(!isAllSelected)
        }
        sendToAllTv.setChangeAlphaWhenPressed(0.5f)
    }

    private fun initAdapter() {
        userAdapter = UserAdapter(this@GiftUserInfoView)
        multiUserRV.adapter = userAdapter

        updateLayoutVisibility()
    }

    private fun updateLayoutVisibility() {
        // Any value other than 1 or 2 hides both layouts, matching mode 0.
        when (userShowMode) {
            1 -> {
                singleUserLayout.visibility = View.VISIBLE
                multiUserLayout.visibility = View.GONE
            }
            2 -> {
                singleUserLayout.visibility = View.GONE
                multiUserLayout.visibility = View.VISIBLE
            }
            else -> {
                singleUserLayout.visibility = View.GONE
                multiUserLayout.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        // Only the data-card icon is handled here; outside single mode currentUser is null, so the
        // tap does nothing.
        if (v == userDataCardIv) {
            currentUser?.let {
                giftViewListener?.showUserDataCard(it)
            }
        }
    }

    // 单击选中
    override fun onUserSelected(user: BaseUserModel) {
        // The user argument is not read; the state is recomputed from every row. For example, with
        // rows [true, false] opt is the second row and isAllSelected becomes false. With [true,
        // true] or an empty list, opt is null and it becomes true.
        val opt = dataList.firstOrNull { !it.selected }
        isAllSelected = (opt == null)

        giftViewListener?.onReceiversChanged(getReceiverUids())
    }

    /**
     * 更新所有接受礼物用户栏
     */
    fun refreshReceiverMode() {
        // A single receiver takes priority; the receiver list is only fetched when none is
        // returned.
        currentUser = giftViewListener?.getSingleReceiver()
        if (currentUser != null) {
            userShowMode = 1
            singleAv.loadAvatar(currentUser!!.avatar)
        } else {
            // Every rebuilt row starts unselected, so right after a refresh in mode 2 the reported
            // uid list is empty until the user picks someone.
            dataList.clear()
            giftViewListener?.getReceivers()?.forEach {
                dataList.add(GiftReceiverAdapter.ReceiverItemModel(it, false))
            }
            userAdapter?.b(dataList)
            // A listener that returns null or an empty list ends in mode 0, hiding the receiver
            // area.
            userShowMode = if (dataList.isNotEmpty()) {
                2
            } else {
                0
            }
        }
        // The listener hears the new mode and uids before the layouts switch visibility.
        giftViewListener?.onUserShowModeChanged(userShowMode)
        giftViewListener?.onReceiversChanged(getReceiverUids())
        updateLayoutVisibility()
    }

    private fun setAllSelected(all: Boolean) {
        isAllSelected = all
        dataList.forEach {
            it.selected = all
        }
        // Items were changed in place with no structural change, so the whole list is redrawn to
        // show the new flags.
        userAdapter?.notifyDataSetChanged()

        giftViewListener?.onReceiversChanged(getReceiverUids())
    }

    /**
     * 获取所有选中用户的 uid
     */
    private fun getReceiverUids(): List<String> {
        // Selected rows with a null userID are dropped. With three rows, two selected and one of
        // those lacking an id, the result has one uid.
        return dataList.filter { it.selected }.mapNotNull { it.user.user.userID }
    }

    /**
     * 显示用户拦截层
     */
    fun showInterceptor() {
        userInterceptor.visibility = View.VISIBLE
    }

    /**
     * 隐藏用户拦截层
     */
    fun hideInterceptor() {
        userInterceptor.visibility = View.GONE
    }

    /**
     * 接收用户列表的横向间距，首项 10dp，其余 6dp
     */
    private class HorizontalItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the left inset is set; a view with no adapter position (-1) gets the 6dp value.
            outRect.left = DensityUtils.dp2px(if (parent.getChildAdapterPosition(view) == 0) 10f else 6f)
        }
    }
}
