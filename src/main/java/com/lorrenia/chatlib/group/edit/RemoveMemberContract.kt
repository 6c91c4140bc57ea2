package com.lorrenia.chatlib.group.edit

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The page that removes members from a chat group (or a family's chat group): the group's members, each
 * with a check box, and a Done button that asks before removing the checked ones.
 */
interface RemoveMemberContract {

    interface RemoveMemberView : MvpView {
        fun showMembers(model: List<Any>)

        /** Shows the row of a member again (its check box changed), or adds it. */
        fun addMember(model: Any)

        fun showRemoveDialog()

        fun showContent()

        fun showEmpty()

        fun showLoading()

        fun hideLoading()

        fun setDoneEnabled(enabled: Boolean)

        fun closePage()
    }

    abstract class RemoveMemberPresenter : BasePresenter<RemoveMemberView>() {
        /** Done asks before the checked members are removed. */
        fun onDoneClick() {
            view?.showRemoveDialog()
        }

        abstract fun refresh()

        abstract fun removeMembers()

        /** Removes the checked members from the family (the family's chat group). */
        abstract fun changeRole()

        override fun getViewClass(): Class<*> = RemoveMemberView::class.java
    }
}
