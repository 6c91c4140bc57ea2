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

        abstract fun onPageStart()

        abstract fun onPageStop()

        abstract fun openSettings(context: Context)

        abstract fun setMuted(isMuted: Boolean)

        abstract fun openChatRoom(context: Context)

        abstract fun setNotifyEnabled(enabled: Boolean)

        abstract fun reportGroup()

        abstract fun openMemberList(context: Context)

        abstract fun joinGroup(groupId: String)

        abstract fun leaveGroup()

        abstract fun refreshGroup()

        abstract fun openInviteDialog(context: Context)

        abstract fun openShareDialog(context: Context)

        abstract fun handleAvatarUri(uri: Uri)

        abstract fun loadGroupDetail(userId: String)
    }
}
