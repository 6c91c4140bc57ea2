/*
 * Screen that lists the room's chat history so messages can be picked. onCreate lays out the
 * screen, wires up the views, shows a loading state and asks the presenter to reload. The
 * presenter answers through showSelectList, which shows either the empty state or the list.
 * Comment rows are drawn by a MessageCommentComponent that gets this activity as its
 * HistoryCallback. Taps on rows reach the presenter through onModelSelected, and confirmExit lets
 * the presenter gate manual exits. The confirm button returns the presenter's current selection as
 * the activity result.
 */
package com.lorrenia.ktvlib

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.ktvlib.comment.MessageCommentComponent
import com.lorrenia.ktvlib.comment.MessageCommentComponent.MessageCommentModel
import com.lorrenia.ktvlib.contract.ChatSelectPresenter
import com.lorrenia.ktvlib.contract.ChatSelectView
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.presenter.ChatMessagePresenter

class PartyChatHistoryActivity : KtvBaseActivity<ChatSelectPresenter, ChatSelectView>(), ChatSelectView, HistoryCallback {

    private val toolBar: Toolbar by bindView(R.id.toolbar)
    private val recyclerView: RecyclerView by bindView(R.id.rv_chat)
    private val btnConfirm: TextView by bindView(R.id.btn_confirm)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)

    private val adapter = c_2()

    override fun createPresenter(): ChatSelectPresenter {
        return ChatMessagePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first: the base onCreate sets up the legacy flag and the message dispatcher.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ktv_chat_history)
        initViews()
        loadHistory()
    }

    private fun initViews() {
        toolBar.run {
            title = RoomManager.getRoomData().room?.name
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        btnConfirm.setOnClickListener {
            val selected = presenter.getChatSelects()
            // A result is set only when something is selected; otherwise the activity finishes
            // with its default RESULT_CANCELED.
            if (!selected.isNullOrEmpty()) {
                val data = Intent()
                // Wrapped in an ArrayList so the extra goes into the Intent as a Serializable.
                data.putExtra("select_history_result_key", ArrayList(selected))
                setResult(Activity.RESULT_OK, data)
            }
            finish()
        }
        // Reversed layout with stackFromEnd: position 0 sits at the bottom and the list fills from
        // the bottom up.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true).apply { stackFromEnd = true }
        // The component gets this activity as its HistoryCallback.
        adapter.a(MessageCommentComponent(this))
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = b_2()
        val space = resources.getDimensionPixelOffset(R.dimen.margin_normal_6)
        recyclerView.addItemDecoration(SpacingDecoration(space))
        recyclerView.scrollToPosition(0)
    }

    private fun loadHistory() {
        contentContainer.showLoading()
        presenter.reloadChatSelects()
    }

    override fun showSelectList(messages: List<Any>) {
        // An empty list shows the empty state and leaves the adapter untouched.
        if (messages.isEmpty()) {
            contentContainer.showEmpty()
        } else {
            adapter.b(messages)
            contentContainer.showContent()
            // In the reversed layout, position 0 is the bottom row.
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun confirmExit(isManual: Boolean): Boolean {
        // Manual exits defer to the presenter's selection state; any other exit is always allowed.
        return if (isManual) {
            presenter.isSelectEnabled()
        } else {
            true
        }
    }

    override fun onModelSelected(model: MessageCommentModel) {
        presenter.setChatSelectListener(model)
    }

    override fun clearItems() {
        // Posted to the UI thread, so the presenter can call this from any thread.
        runOnUiThread {
            this.adapter.notifyDataSetChanged()
        }
    }


    /**
     * Adds offset above and below each item, so neighbouring items end up 2 × offset apart. For
     * example, an offset of 12 px gives a 24 px gap.
     */
    class SpacingDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Views with no adapter position, such as rows being removed, get no spacing.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION ) {
                return
            }
            outRect.set(0, offset, 0, offset)
        }
    }
}
