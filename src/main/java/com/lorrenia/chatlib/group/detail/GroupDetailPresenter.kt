/*
 * Backs a group detail screen. Once setIntent supplies a group id, it reads the conversation's
 * do-not-disturb and pinned state from the chat client and fetches the group record through
 * ChatInfoCache, keeping that record in mGroupDetailModel. Later changes (avatar upload, name,
 * description, member removal) all edit this one shared model and then go through
 * showAndCacheGroup, which redraws the view and writes the cache. Several handlers do nothing
 * until the model has loaded, and every API subscription is tracked with addDisposable.
 */
package com.lorrenia.chatlib.group.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.create.CreateConversationActivity
import com.lorrenia.chatlib.event.LeaveGroupEvent
import com.lorrenia.chatlib.event.MemberRemovedEvent
import com.lorrenia.chatlib.group.edit.ChatEditTextActivity
import com.lorrenia.chatlib.group.edit.ChatRemoveMemberActivity
import com.lorrenia.chatlib.group.edit.GroupMembersActivity
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.GroupAvatarUploader
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class GroupDetailPresenter : ChatGroupDetailContract.Presenter() {
    /**
     * Lazy, so an uploader is only created the first time an avatar is handled.
     */
    private val mAvatarUploader by lazy { GroupAvatarUploader() }
    /**
     * Null until a group fetch or an avatar upload succeeds, and only those two calls replace it.
     */
    private var mGroupDetailModel: GroupDetailBean? = null

    /**
     * 角色(0:非成员、1:群主、2:成员)
     */
    private var role: Int = 0
    /**
     * Empty until setIntent. loadGroupDetail and leaveGroup return early while it is empty; the
     * other methods pass it on unchanged.
     */
    private var groupId: String = ""

    override fun getViewClass(): Class<*> = ChatGroupDetailContract.View2::class.java

    override fun attachView(view: ChatGroupDetailContract.View2?) {
        super.attachView(view)
        // Each attach adds another pair of bus subscriptions to the disposables.
        subscribeToEvents()
    }

    /**
     * Two bus listeners change the loaded model in place.
     */
    private fun subscribeToEvents() {
        addDisposable(RxBus.getInstance()
                .toObservable(MemberRemovedEvent::class.java)
                .a(AndroidSchedulers.mainThread())
                .d { (removedGroupId, removedIds) ->
                    if (removedGroupId == groupId) {
                        // Removal events that arrive before the group has loaded are dropped,
                        // because there is no list to prune.
                        val groupDetail = mGroupDetailModel ?: return@d
                        // Collects the members whose id is in the removed ids. For example,
                        // members [a,b,c] with removedIds [b,x] gives [b], which leaves [a,c] and
                        // a memberCount of 2.
                        val removedMembers = groupDetail.members?.filterTo(mutableListOf())
                            { removedIds.contains(it.id) }
                        if (removedMembers != null) {
                            groupDetail.members?.removeAll(removedMembers)
                        }
                        // The count is recomputed from the list instead of being decremented, so a
                        // null list gives 0.
                        groupDetail.memberCount = groupDetail.members?.size ?: 0
                        showAndCacheGroup()
                    }
                })
        addDisposable(RxBus.getInstance()
                .toObservable(FollowEvent::class.java)
                .a(AndroidSchedulers.mainThread())
                .d { event ->
                    val userIdToFollow = event.userID
                    val groupDetailDetail = mGroupDetailModel ?: return@d
                    // Sets the follow flag on every member whose id matches. Unlike member
                    // removal, nothing is redrawn or cached here.
                    groupDetailDetail.members
                            ?.filter { TextUtils.equals(userIdToFollow,it.id) }
                            ?.forEach { it.setIsFollow(event.isFollow) }
                })
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // A missing extra becomes an empty id, which makes loadGroupDetail a no-op.
        groupId = intent?.getStringExtra("group_id").orEmpty()
        loadGroupDetail()
    }

    fun loadGroupDetail() {
        if (groupId.isEmpty()) return
        view?.showLoading()
        // The conversation query and the group fetch run at the same time. Only the fetch's
        // onFinish hides the loading indicator shown above.
        RongChatManager.getInstance().getConversation2(Conversation.ConversationType.GROUP, groupId, object : RongChatManager.ChatCallback<Conversation> {
            override fun onSuccess(conversation: Conversation?) {
                // The do-not-disturb status goes to setLoading and isTop goes to setFollowState. A
                // null conversation gives false for both.
                view?.setLoading(conversation?.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                view?.setFollowState(conversation?.isTop ?: false)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                // On error only setLoading is reset; the follow state is left as it was.
                view?.setLoading(false)
            }
        })
        val subscriber = object : ApiSubscriber<GroupDetailBean>() {
            override fun onData(model: GroupDetailBean) {
                mGroupDetailModel = model
                // The role is computed before the view is updated, so setMemberState runs ahead of
                // showGroupDetail.
                role = computeRole(model)
                view?.setMemberState(role, model.isFamilyGroup)
                view?.showGroupDetail(model)
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                // A server error shows a toast only when it carries a message.
                message?.let { showToast(it) }
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }
        }
        ChatInfoCache.getInstance().fetchGroup(groupId).subscribe(subscriber)
        // The subscriber's disposable is registered after subscribe, so it is tracked from that
        // point on.
        addDisposable(subscriber.disposable)
    }


    override fun handleAvatarUri(uri: Uri?) {
        // A null uri produces a failure toast and no upload is started.
        if (uri == null) {
            showToastResId(R.string.failed_to_upload)
            return
        }
        view?.showLoading()
        val subscriber = object : ApiSubscriber<GroupDetailBean>() {
            override fun onData(groupDetailBean: GroupDetailBean) {
                showToastResId(R.string.chatlib_upload_group_avatar_success)
                // The server response replaces the whole local model, then showAndCacheGroup pushes it
                // to the view and cache.
                mGroupDetailModel = groupDetailBean
                showAndCacheGroup()
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                showToastResId(R.string.chatlib_upload_group_avatar_failed)
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }
        }
        // The loading indicator shown above is hidden by onFinish, whether the upload succeeds or
        // fails.
        mAvatarUploader.uploadAvatarFromUri(groupId, uri)
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun setMuted(muted: Boolean) {
        // true maps to DO_NOT_DISTURB and false to NOTIFY.
        RongChatManager.getInstance().setNotificationStatus(Conversation.ConversationType.GROUP, groupId, if (muted)
            Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
        else
            Conversation.ConversationNotificationStatus.NOTIFY, object : RongChatManager.ChatCallback<Conversation.ConversationNotificationStatus> {
            override fun onSuccess(notificationStatus: Conversation.ConversationNotificationStatus) {
                // The view shows the status the client reports back, not the requested value.
                view?.setLoading(notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                // On failure the view gets the opposite of the request. For example, a failed
                // setMuted(true) calls setLoading(false).
                view?.setLoading(!muted)
            }

        })
    }

    override fun setNotifyEnabled(isTop: Boolean) {
        // Pins or unpins the group conversation through setConversationTop.
        RongChatManager.getInstance().setConversationTop(Conversation.ConversationType.GROUP, groupId, isTop, object : RongChatManager.ChatCallback<Boolean> {
            override fun onSuccess(t: Boolean) {
                // On success the view shows the new state; on failure it is set back.
                view?.setFollowState(isTop)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                view?.setFollowState(!isTop)
            }

        })
    }

    override fun refreshGroup() {
        // Only asks the view to show its network error state; no reload is started.
        view?.showNetworkError()
    }

    override fun leaveGroup() {
        if (groupId.isEmpty()) return
        // Deletes the group conversation's messages through deleteMessages2, and the success toast
        // uses the clear-success string.
        RongChatManager.getInstance().deleteMessages2(Conversation.ConversationType.GROUP, groupId, object : RongChatManager.ChatCallback<Boolean> {
            override fun onSuccess(t: Boolean) {
                showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_success_toast))
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                showToast(ResourceUtils.getString(R.string.common_server_error))
            }
        })
    }

    override fun openChatRoom(context: Context) {
        // Opens the single-line editor with the group name, which is null before the group has
        // loaded.
        ChatEditTextActivity.launcher.startSingleLine(context, groupId, mGroupDetailModel?.groupName)
    }

    override fun openMemberList(context: Context) {
        // Opens the multi-line editor with the group description.
        ChatEditTextActivity.launcher.startMultiLine(context, groupId, mGroupDetailModel?.description)
    }

    override fun reportGroup() {
        // Shows the group id as a toast on the view.
        view?.showToast(groupId)
    }

    override fun openShareDialog(context: Context) {
        mGroupDetailModel?.let {
            // Does nothing until the group has loaded.
            CreateConversationActivity.launcher.start(context, it)
        }
    }

    override fun openInviteDialog(context: Context) {
        // Before the group loads this list is empty, and the screen is opened with a null group
        // id.
        val members = mGroupDetailModel?.members ?: arrayListOf<ChatUserBean>()
        val memberWithotuMe = arrayListOf<ChatUserBean>().apply {
            // Null entries and the current user are dropped from the list passed on, together with
            // the false flag.
            members.filterTo(this) { it != null && it.id != UserManager.currentUserId }
        }
        ChatRemoveMemberActivity.launcher.start(context, mGroupDetailModel?.groupId, memberWithotuMe, false)
    }

    override fun requestLeaveGroup() {
        view?.showLeaveGroupDialog()
    }


    override fun onPageStop() {
        // Without a current user id, no request is made.
        val userId = UserManager.currentUserId
        if (userId.isNullOrEmpty()) return
        val subscriber = object : ApiSubscriber<List<String>>() {
            override fun onData(model: List<String>) {
                // On success, LeaveGroupEvent is posted for other listeners and then the view's
                // dialog is dismissed.
                RxBus.getInstance().post(LeaveGroupEvent(groupId))
                view?.dismissDialog()
            }

            override fun showError(code: Int, message: String?) {
                message?.let { showToast(it) }
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            override fun onFinish() {
            }

        }
        // Sends a members map holding just the current user's id. userId is non-null here because
        // of the early return above.
        ChatApiHolder.API.api.leaveGroup(groupId, CollectionUtils.toMap("members", listOf(userId!!)))
            .a(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * The owner check comes first, so an owner who also appears in the member list still gets 1.
     */
    private fun computeRole(groupDetail: GroupDetailBean): Int {
        val userId = UserManager.currentUserId
        val ownerUserId = groupDetail.ownerUserId
        // Null member entries and null ids are skipped before the membership check.
        val memberList = groupDetail.members?.mapNotNull { it?.id }

        return when {
            userId == ownerUserId -> 1
            memberList?.contains(userId) == true -> 2
            else -> 0
        }
    }

    override fun openSettings(context: Context) {
        mGroupDetailModel?.let { group ->
            GroupMembersActivity.launcher.start(context, group)
        }
    }

    /**
     * Does nothing while the model is null; otherwise the view and the cache get the same object.
     */
    private fun showAndCacheGroup() {
        mGroupDetailModel?.let {
            view?.showGroupDetail(it)
            ChatInfoCache.getInstance().cacheGroup(it)
        }
    }

    /**
     * Only renames the group locally: it sets groupName, then redraws and caches. No request is
     * sent from here.
     */
    override fun joinGroup(name: String) {
        mGroupDetailModel?.apply {
            groupName = name
            showAndCacheGroup()
        }
    }

    /**
     * Stores the new description locally, then redraws and caches. It is a no-op before the group
     * loads.
     */
    override fun updateDescription(description: String) {
        mGroupDetailModel?.apply {
            this.description = description
            showAndCacheGroup()
        }
    }

}
