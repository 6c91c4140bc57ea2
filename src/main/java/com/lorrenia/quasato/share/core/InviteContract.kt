package com.lorrenia.quasato.share.core

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView
import java.util.LinkedList

/**
 * The vocal challenge invite page: the view shows the user's followers under a select-all header
 * and a share button; the presenter loads the followers, keeps the ticked ones and sends the
 * invite to them.
 */
interface InviteContract {

    interface InviteShareView : BaseView<Any> {
        fun showLoading()

        fun hideLoading()

        fun showFriends(data: List<Any>, noMoreData: Boolean)

        fun showError(msg: String)

        /** Shows this row again in place of the row of the same item (or at the end). */
        fun showModel(model: Any)

        fun updateSelectAll(canOpt: Boolean, selectAll: Boolean)

        fun showShareSuccess()
    }

    interface InviteSharePresenter : BasePresenter {
        fun loadFriends()

        fun toggleFriend(id: String, toggle: Boolean)

        fun toggleSelectAll()

        fun share()

        fun getSelectedIds(): LinkedList<String>
    }
}
