package com.lorrenia.chatlib.group.edit

import android.content.Context
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The page that picks users for a new chat (one user: a private chat, more: a new group) or for an
 * existing group: the users to pick from (the user's mutual followers, or people found by a search),
 * the picked ones' avatars, and the button that creates the chat or adds them.
 */
interface GroupEditContract {

    interface GroupEditView : MvpView {
        fun asContext(): Context

        fun setProgressVisible(visible: Boolean)

        fun setActionEnabled(enabled: Boolean)

        fun clearSearchText()

        fun setActionText(text: String)

        fun setTitleText(text: String)

        /** The picked users' avatars, in the order they were picked. */
        fun showAvatars(models: List<Any>)

        /** The users to pick from. */
        fun showSearchResults(models: List<Any>)

        fun addAvatar(avatar: Any?)
    }

    abstract class GroupEditPresenter : BasePresenter<GroupEditView>() {
        /** Loads the users to pick from; the page's intent says whether they go into an existing group. */
        abstract fun start()

        abstract fun createConversation()

        abstract fun loadMore()

        abstract fun onSearchTextChanged(text: String)

        abstract fun onSearchSubmitted(query: String)

        abstract fun search(query: String)

        override fun getViewClass(): Class<*> = GroupEditView::class.java
    }
}
