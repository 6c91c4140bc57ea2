package com.lorrenia.chatlib.group.detail

import android.content.Context
import android.net.Uri
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean

/**
 * Groups the group-detail view and presenter; the presenter is bound to a View through
 * BasePresenter.
 */
class ChatGroupDetailContract {

    interface View : MvpView {

        fun showGroupDetail(detail: GroupDetailBean)

        fun showToast(msg: String)

        fun setLoading(isSelf: Boolean)

        fun setMemberState(permission: Int, isSelf: Boolean)

        fun setFollowState(isFollow: Boolean)

        fun showLoading()

        fun hideLoading()

        fun showNetworkError()

        fun showEmpty()

        fun dismissDialog()
    }

    /**
     * Methods that open another screen or dialog take the caller's Context rather than the
     * presenter holding one.
     */
    abstract class Presenter : BasePresenter<View>() {

        abstract fun uploadAvatar(uri: Uri?)

        abstract fun setMuted(isMuted: Boolean)

        abstract fun setNotifyEnabled(enabled: Boolean)

        /** Asks whether to clear the group's history (the page's confirm dialog). */
        abstract fun onNetworkError()

        abstract fun clearChatHistory()

        abstract fun openNameEditor(context: Context)

        abstract fun openDescriptionEditor(context: Context)

        /** Reports the group (the page opens the report page with its id). */
        abstract fun presentGroupId()

        abstract fun openShareDialog(context: Context)

        abstract fun openRemoveMember(context: Context)

        /** Asks whether to leave the group (the page's confirm dialog). */
        abstract fun onPageStart()

        abstract fun leaveGroup()

        abstract fun openMemberList(context: Context)

        abstract fun setGroupName(name: String)

        abstract fun setGroupDescription(description: String)
    }
}
