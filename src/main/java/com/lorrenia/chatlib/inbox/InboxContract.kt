package com.lorrenia.chatlib.inbox

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import io.rong.imlib.model.Conversation

interface InboxContract {
    interface InboxView : MvpView {

    }

    /**
     * Binds the view class only and has no other behavior.
     */
    class InboxPresenter : BasePresenter<InboxView>() {
        override fun getViewClass(): Class<*> = InboxView::class.java
    }

    /**
     * The inbox list (InboxFragment): the conversations and the chat requests' row, and the
     * states that the fragment hands on to its host.
     */
    interface View : MvpView {
        fun showConversationList(dataList: List<Any>)
        fun showItem(model: Any)
        fun showEmpty()
        fun hideRefresh()
        fun showLoading()
        fun showError()
        fun finishRefresh()
    }

    abstract class Presenter : BasePresenter<View>() {
        /** Syncs the chat requests from the server. */
        abstract fun refresh()
        /** Marks every conversation read. */
        abstract fun loadMore()
        /** Loads the first page of conversations. */
        abstract fun setRefreshing(fetchInfo: Boolean)
        /** Loads the next page of conversations. */
        abstract fun setMessageTop(fetchInfo: Boolean)
        /** Reloads all conversations. */
        abstract fun setFilter(fetchInfo: Boolean)
        /** Deletes a conversation, or the chat requests' row. */
        abstract fun loadConversation(id: String?, type: Conversation.ConversationType?)
        /** Pins or unpins a conversation. */
        abstract fun loadConversationWithRefresh(id: String?, type: Conversation.ConversationType?, isPin: Boolean)
        abstract fun setEditMode(editMode: Boolean)
        abstract fun clearUnread()
    }
}
