/*
 * Screen listing chat requests from strangers, with a presenter doing the data work through
 * ChatRequestContract. onCreate sets up the toolbar, the mark-all-read popup and the list, then
 * passes the launch intent to the presenter and asks it to load. The presenter answers through
 * showRequests and onRequestsRemoved. When a request id arrives through onIdReceived, a delete
 * action sheet opens at the last touch-down position, which dispatchTouchEvent records. Open
 * dialogs are dismissed in onDestroy.
 */
package com.lorrenia.chatlib.request

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.common.view.ListPopupMenu
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.common.view.dialog.ActionSheetItem
import com.lorrenia.framework.utils.ResourceUtils

/**
 * 显示收件箱的界面
 */
class ChatRequestActivity : BaseChatActivity(), ChatRequestContract.ChatRequestView, RequestIdCallback {

    private val mToolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.inbox_conversation_list) }
    private val mInboxMenu by lazy { findViewById<AppCompatImageButton>(R.id.inbox_menu) }
    /**
     * The adapter is given this activity, which also implements RequestIdCallback.
     */
    private val mAdapter by lazy { ChatRequestAdapter(this) }
    private val mProgress by lazy { STProgress(this) }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ChatRequestActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getPageName(): String = "chat_list_request"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_chat_request)
        // Views and the adapter are set up before loading starts, so results have a list to land
        // in.
        initViews()
        (presenter() as ChatRequestContract.ChatRequestPresenter).setIntent(intent)
        (presenter() as ChatRequestContract.ChatRequestPresenter).loadRequests()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every onStart, so returning to this screen counts again.
        ChatAnalytics.logInboxEvent(pageName)
    }

    /**
     * Reloads the whole list through the presenter.
     */
    fun onRefresh() {
        (presenter() as ChatRequestContract.ChatRequestPresenter).loadRequests()
    }

    fun hideInboxMenu() {
        mInboxMenu.visibility = View.GONE
    }

    fun showInboxMenu() {
        mInboxMenu.visibility = View.VISIBLE
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mInboxMenu.setOnClickListener {
            val menu = ListPopupMenu(this@ChatRequestActivity)
            menu.addItem(ListPopupMenu.ItemAdapter(getString(R.string.chatlib_privatemessage_chatlist_read)))
            // The popup has a single item, so the click position is ignored and any click marks
            // everything read.
            menu.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, _, _ ->
                menu.dismiss()
                (presenter() as ChatRequestContract.ChatRequestPresenter).markAllRead()
            })
            menu.show(mInboxMenu)
        }

        mToolbar.setTitle(R.string.chatlib_messages_from_strangers)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)

    }

    override fun createPresenter(): ChatRequestContract.ChatRequestPresenter? {
        // The base class keeps this presenter, and the calls above cast presenter() back to the
        // contract type.
        return ChatRequestPresenterImpl()
    }


    override fun showRequests(model: List<Any>) {
        // The presenter's list is handed to the adapter unchanged.
        mAdapter.b(model)
    }

    override fun onRequestsRemoved() {
        mProgress.dismiss()
    }

    override fun onIdReceived(id: Long?) {
        // A null id is ignored and no menu opens.
        if (id != null) {
            showDeleteMenu(id)
        }
    }

    private fun showDeleteMenu(requestId: Long) {
        // Dismissing any previous sheet keeps at most one open.
        actionMenu?.dismiss()

        actionMenu = ActionSheetDialog(this)
        val items = ArrayList<ActionSheetItem>()
        items.add(ActionSheetItem(0, ResourceUtils.getString(R.string.chatlib_delete)))

        actionMenu?.setOnItemClickListener(object : ActionSheetDialog.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Position 0 is the only item, the delete entry.
                when (position) {
                    0 -> {
                        (presenter() as ChatRequestContract.ChatRequestPresenter).deleteRequest(requestId)
                    }
                }
            }
        })
        actionMenu?.setItems(items)
        // The sheet is anchored at the raw screen coordinates of the last ACTION_DOWN.
        actionMenu?.showAt(mFingerDownPoint)
    }

    /**
     * Holds the screen point of the most recent touch-down and is reused rather than reallocated.
     */
    private val mFingerDownPoint by lazy { Point() }
    private var actionMenu: ActionSheetDialog? = null

    override fun onDestroy() {
        // Dismissing dialogs before the window goes away avoids leaked-window errors.
        actionMenu?.dismiss()
        mProgress.dismiss()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The point is recorded before super dispatches the event, so it is current when a child's
        // handler opens the delete menu.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mFingerDownPoint.x = ev.rawX.toInt()
            mFingerDownPoint.y = ev.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }
}
