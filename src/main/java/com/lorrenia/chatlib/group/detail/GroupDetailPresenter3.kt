/*
 * Presenter for a group-detail screen. setIntent reads the group id and starts two independent
 * loads: the local conversation's mute and pin state, and the group detail fetched through
 * ChatInfoCache. The loaded GroupDetailBean is shared state that event subscriptions, uploads and
 * name or description edits change in place, and publishGroupChange then re-renders it and writes
 * it back to the cache. attachView subscribes to member-removal and follow events before the first
 * load. Most subscriptions go through addDisposable, so they end with the presenter.
 */
package com.lorrenia.chatlib.group.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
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
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.model.Conversation

class GroupDetailPresenter3 : ChatGroupDetailContract.Presenter() {

    /**
     * Stays empty until setIntent runs; loadGroup and clearChatHistory return early on an empty
     * id, while the mute, pin and leave calls use it as it is.
     */
    private var groupId = ""
    /**
     * Null until the first successful fetch, so editors, sharing and the member list get null or
     * do nothing until then.
     */
    private var groupDetail: GroupDetailBean? = null
    /**
     * Set only when a fetch succeeds; member removals and local edits do not recompute it.
     */
    private var role = 0
    private val avatarUploader by lazy { GroupAvatarUploader() }

    override fun attachView(view: ChatGroupDetailContract.View) {
        super.attachView(view)
        // Subscribing here means events posted before setIntent are still received, but they are
        // ignored until groupId and groupDetail are set.
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // The event destructures into a group id and the removed user ids; events for other
        // groups, or any event that arrives before the detail is loaded, are ignored.
        addDisposable(
            RxBus.getInstance()
                .toObservable(MemberRemovedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (removedGroupId, removedIds) ->
                    if (removedGroupId == groupId) {
                        groupDetail?.let { detail ->
                            val removed = detail.members?.filter { member ->
                                removedIds.contains(member.id)
                            }
                            // filter on a null member list yields null, so nothing is removed and
                            // memberCount becomes 0; for example, five members with two of their
                            // ids removed leaves three, and memberCount becomes 3.
                            if (removed != null) {
                                detail.members?.removeAll(removed)
                            }
                            detail.memberCount = detail.members?.size ?: 0
                            publishGroupChange()
                        }
                    }
                }
        )

        addDisposable(
            RxBus.getInstance()
                .toObservable(FollowEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    val userId = event.userID
                    // Updates the follow flag in place without re-rendering or re-caching, so the
                    // view shows it the next time the detail is rendered.
                    groupDetail?.members?.filter { TextUtils.equals(userId, it.id) }?.forEach {
                        it.isFollow = event.isFollow
                    }
                }
        )
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // A missing extra becomes an empty id, which makes loadGroup return without loading.
        groupId = intent?.getStringExtra("group_id") ?: ""
        loadGroup()
    }

    fun loadGroup() {
        if (groupId.isEmpty()) return
        view?.showLoading()
        // Load conversation state
        addDisposable(
            SMSelfChatHelper.instance
                .getSession(groupId.toLong(), ConversationIdHelper.category(Conversation.ConversationType.GROUP))
                .map {
                    ConversationIdHelper.toConversation(it, null)
                }
                .subscribe({
                    // setLoading receives whether the conversation is do-not-disturb, and
                    // setFollowState receives whether it is pinned (isTop).
                    view?.setLoading(it.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                    view?.setFollowState(it.isTop)
                }, {
                    it.printStackTrace()
                    // On failure the view is shown as not do-not-disturb, and the pin state is
                    // left unchanged.
                    view?.setLoading(false)
                })
        )

        // Only this subscriber calls hideLoading, so the spinner waits for the detail fetch
        // regardless of the conversation lookup.
        val subscriber = object : ApiSubscriber<GroupDetailBean>() {
            override fun onSuccess(model: GroupDetailBean) {
                groupDetail = model
                // computeRole runs on the fresh model before the view is told the role and whether
                // this is a family group.
                role = groupDetail?.computeRole() ?: 0
                view?.setMemberState(role, model.isFamilyGroup)
                view?.showGroupDetail(model)
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                errorMessage?.showToast()
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

        }
        ChatInfoCache.getInstance()
            .fetchGroup(groupId)
            .subscribe(subscriber)
        // The disposable is registered after subscribe, once the subscriber holds it.
        addDisposable(subscriber.disposable)
    }

    override fun uploadAvatar(uri: Uri?) {
        // A null uri only shows the failure toast; no loading state is shown.
        if (uri == null) {
            showToastResId(R.string.failed_to_upload)
            return
        }
        view?.showLoading()
        val subscriber = object : ApiSubscriber<GroupDetailBean>() {
            override fun onSuccess(model: GroupDetailBean) {
                showToastResId(R.string.chatlib_upload_group_avatar_success)
                // The server response replaces the whole detail, so fields edited locally are
                // replaced by the returned values.
                groupDetail = model
                publishGroupChange()
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToastResId(R.string.chatlib_upload_group_avatar_failed)
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

        }
        avatarUploader.uploadAvatarFromUri(groupId, uri).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun setMuted(isMuted: Boolean) {
        val conversationId = ConversationIdHelper.conversationId(Conversation.ConversationType.GROUP, groupId)
        val category = ConversationIdHelper.category(Conversation.ConversationType.GROUP)
        // The server call runs first, and flatMap applies the local mute only after it succeeds;
        // for example, muting when the server fails reverts the view with setLoading(false).
        val action = if (isMuted) {
            ChatApiHolder.API.setSilentGroup(groupId)
        } else {
            ChatApiHolder.API.delSilentGroup(groupId)
        }
        addDisposable(
            action.flatMap {
                    SMSelfChatHelper.instance.setConversationMute(conversationId, category, isMuted)
                }
                .subscribe({
                    // The view gets the local mute call's result rather than the requested value.
                    view?.setLoading(it)
                }, {
                    it.printStackTrace()
                    view?.setLoading(!isMuted)
                })
        )
    }

    override fun setNotifyEnabled(enabled: Boolean) {
        val conversationId = ConversationIdHelper.conversationId(Conversation.ConversationType.GROUP, groupId)
        val category = ConversationIdHelper.category(Conversation.ConversationType.GROUP)
        // Pinning is only a local conversation change with no server call; the view shows the
        // requested value on success and the opposite on failure.
        addDisposable(
            SMSelfChatHelper.instance
                .setConversationSticky(conversationId, category, enabled)
                .subscribe({
                    view?.setFollowState(enabled)
                }, {
                    it.printStackTrace()
                    view?.setFollowState(!enabled)
                })
        )
    }

    override fun onNetworkError() {
        view?.showNetworkError()
    }

    override fun clearChatHistory() {
        if (groupId.isEmpty()) return
        val conversationId = ConversationIdHelper.conversationId(Conversation.ConversationType.GROUP, groupId)
        val category = ConversationIdHelper.category(Conversation.ConversationType.GROUP)
        // Not added to the disposables, so it keeps running after the presenter detaches;
        // observeOn moves the toast to the main thread.
        SMSelfChatHelper.instance
            .deleteMessages(conversationId, category)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The toast is shown only after the messages have been deleted.
                ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_success_toast).showToast()
            }, {
                it.printStackTrace()
            })
    }

    override fun openNameEditor(context: Context) {
        // Before the detail loads, the editor opens with null as its initial text.
        ChatEditTextActivity.startSingleLine(context, groupId, groupDetail?.groupName)
    }

    override fun openDescriptionEditor(context: Context) {
        ChatEditTextActivity.startMultiLine(context, groupId, groupDetail?.description)
    }

    override fun presentGroupId() {
        view?.showToast(groupId)
    }

    override fun openShareDialog(context: Context) {
        if (groupDetail != null) {
            // Does nothing until the detail has been loaded.
            CreateConversationActivity.startWithGroup(context, groupDetail!!)
        }
    }

    override fun openRemoveMember(context: Context) {
        // Null entries and the current user are dropped, so the removal screen never lists
        // yourself.
        val members = (groupDetail?.members ?: arrayListOf())
            .filterNotNull()
            .filterTo(ArrayList<ChatUserBean>()) { it.id != UserManager.getCurrentUserId() }
        ChatRemoveMemberActivity.start(
            context,
            groupDetail?.groupId,
            members,
            false,
        )
    }

    override fun onPageStart() {
        view?.showEmpty()
    }

    override fun leaveGroup() {
        val selfId = UserManager.getCurrentUserId()
        // Without a logged-in user id no request is sent.
        if (selfId.isNullOrEmpty()) return
        val subscriber = object : ApiSubscriber<List<String>>() {
            override fun onSuccess(model: List<String>) {
                // Other listeners react to the posted LeaveGroupEvent; the dialog is dismissed
                // only after the server accepts the request.
                RxBus.getInstance().post(LeaveGroupEvent(groupId))
                view?.dismissDialog()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                errorMessage?.showToast()
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            // No loading state is shown for this call, so there is nothing to hide.
            override fun onFinish() {}

        }
        // The request body lists only the current user under "members".
        ChatApiHolder.API.leaveGroup(groupId, mapOf("members" to listOf(selfId)))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun getViewClass(): Class<*> = ChatGroupDetailContract.View::class.java

    override fun openMemberList(context: Context) {
        // Returns silently if the detail has not loaded yet.
        val detail = this@GroupDetailPresenter3.groupDetail ?: return
        GroupMembersActivity.start(context, detail)
    }

    override fun setGroupName(name: String) {
        val detail = groupDetail ?: return
        // Changes only the local copy (no server call here); publishGroupChange re-renders it and
        // updates the cache.
        detail.groupName = name
        publishGroupChange()
    }

    override fun setGroupDescription(description: String) {
        val detail = groupDetail ?: return
        detail.description = description
        publishGroupChange()
    }

    private fun publishGroupChange() {
        // The view is re-rendered first, then the cache is overwritten so later cache reads of
        // this group see the change.
        val detail = groupDetail ?: return
        view?.showGroupDetail(detail)
        ChatInfoCache.getInstance().cacheGroup(detail)
    }

    // 1: the current user owns the group, 2: the current user is a member, 0: neither
    private fun GroupDetailBean.computeRole(): Int {
        // The owner check comes first, so an owner who is also in the member list gets 1.
        val selfId = UserManager.getCurrentUserId()
        // Null members and null ids are skipped; a null member list gives role 0 unless the user
        // is the owner.
        val memberIds = members?.mapNotNull { it?.id }
        return when {
            selfId == ownerUserId -> 1
            memberIds != null && memberIds.contains(selfId) -> 2
            else -> 0
        }
    }

}
