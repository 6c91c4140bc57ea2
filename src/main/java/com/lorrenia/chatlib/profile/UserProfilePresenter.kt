/*
 * Presenter for the profile screen of a private-chat user. setIntent must run first: it stores the
 * ChatUserBean from the intent in mUserBean, which every other handler reads, and loads the block
 * state and the conversation's mute and pin flags. Clear, mute, pin and block each derive the
 * PRIVATE conversation id and category from the user's imId. They then call the chat helper or an
 * API and push the result to the view. Subscriptions are registered through addDisposable.
 */
package com.lorrenia.chatlib.profile

import android.content.Intent
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.functions.Consumer
import io.rong.imlib.model.Conversation

class UserProfilePresenter : ChatUserProfileContract.ProfilePresenter() {

    companion object {

    }

    /**
     * Assigned only in setIntent and onRefresh. Because it is lateinit, any handler that runs
     * before it is assigned throws.
     */
    private lateinit var mUserBean: ChatUserBean
    /**
     * Set by the block lookup, block and unblock; onBlockClick branches on it.
     */
    private var blocked = false // 是否被屏蔽了消息

    override fun getViewClass(): Class<*> {
        return ChatUserProfileContract.ProfileView::class.java
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // If the extra is missing, nothing is loaded and mUserBean stays unassigned.
        intent?.getParcelableExtra<ChatUserBean>("key_chat_user_bean")?.let {
            this.mUserBean = it
            view?.showUser(mUserBean)
            // The block lookup is keyed by the profile id. A null or empty id skips it, so blocked
            // keeps its current value, which starts as false.
            if (!mUserBean.id.isNullOrEmpty()) {
                val id: String = mUserBean.id.orEmpty()
                addDisposable(
                    UserApi.isUserBlocked(id)
                        .subscribe(Consumer<Boolean> {
                            this.blocked = it
                            view?.setBlocked(blocked)
                        },
                                Consumer<Throwable> {
                                    // A failed lookup counts as not blocked, so the view still
                                    // receives a state.
                                    this.blocked = false
                                    view?.setBlocked(blocked)
                                })
                )
            }
            // Conversation state is keyed by imId, not by id; a null imId becomes an empty string
            // before the id is derived.
            val type = Conversation.ConversationType.PRIVATE
            val imId: String = mUserBean.imId.orEmpty()
            val conversationId = ConversationIdHelper.getConversationId(type, imId)
            val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
            addDisposable(
                SMSelfChatHelper.getInstance().getSession(conversationId, category)
                    .map(SessionConversationMapper)
                    .subscribe(Consumer<Conversation> {
                        // Muted means the notification status is DO_NOT_DISTURB; any other status
                        // shows as not muted.
                        view?.setMuted(it.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                        view?.setPinned(it.isTop)
                    }, ConversationErrorConsumer)
            )
        }
    }

    override fun onRefresh() {
        // Refetches the user through the cache. Every failure callback is empty, so on error the
        // screen keeps the old user.
        val subscriber = object : ApiSubscriber<ChatUserBean>() {
            override fun onFinish() {}

            override fun onSuccess(bean: ChatUserBean) {
                bean?.let {
                    mUserBean = it
                    view?.showUser(mUserBean)
                    // Broadcasts the follow flag under the normalized imId, tagged with this
                    // presenter's source string.
                    RxBus.getInstance().post(FollowEvent(
                        ChatIdUtils.normalizeEaseUserId(mUserBean.imId),
                        mUserBean.isFollow,
                        "chat_user_profile_presenter"
                    ))
                }
            }

            override fun onNetworkError() {}

            override fun showError(code: Int, message: String?) {}
        }
        ChatInfoCache.getInstance().fetchUser(mUserBean.id).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun onCleanHistoryClick() {
        view?.showClearDialog()
    }

    override fun clearHistory() {
        val type = Conversation.ConversationType.PRIVATE
        val imId: String = mUserBean.imId.orEmpty()
        val conversationId = ConversationIdHelper.getConversationId(type, imId)
        val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
        // The deletion result and its errors are ignored; the toast is shown at once, without
        // waiting for deleteMessages.
        SMSelfChatHelper.getInstance().deleteMessages(conversationId, category).subscribeIgnoringErrors()
        showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_success_toast))
    }

    /**
     * The parameter means "mute", not the blocked field. The server call (set or delete the silent
     * user by profile id) runs first; only on success does SilentUpdateMapper apply the local
     * mute. The view then shows the Boolean emitted by that local update.
     */
    override fun setMuted(blocked: Boolean) {
        val type = Conversation.ConversationType.PRIVATE
        val imId: String = mUserBean.imId.orEmpty()
        val conversationId = ConversationIdHelper.getConversationId(type, imId)
        val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
        val invoke = if (blocked) {
            ChatApiHolder.API.setSilentUser(mUserBean.id)
        } else {
            ChatApiHolder.API.delSilentUser(mUserBean.id)
        }
        invoke.flatMap(SilentUpdateMapper(conversationId, category, blocked))
            .subscribe(Consumer<Boolean> {
                view?.setMuted(it)
            }, SilentUserErrorConsumer).let { addDisposable(it) }
    }

    override fun setPinned(pinned: Boolean) {
        val type = Conversation.ConversationType.PRIVATE
        val imId: String = mUserBean.imId.orEmpty()
        val conversationId = ConversationIdHelper.getConversationId(type, imId)
        val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
        addDisposable(
            SMSelfChatHelper.getInstance().setConversationSticky(conversationId, category, pinned)
                .subscribe(Consumer<Boolean> {
                    // The view is set to the requested value, not to the emitted Boolean; errors
                    // only print.
                    view?.setPinned(pinned)
                }, MuteErrorConsumer)
        )
    }

    override fun onBlockClick() {
        // While blocked, this action unblocks instead of opening the block dialog.
        if (blocked) {
            unblockUser()
        } else {
            // Otherwise the view receives the user converted to a UserModel.
            view?.showProfile(mUserBean.formatUserBean())
        }
    }

    fun unblockUser() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onFinish() {
                // mode is read as the success flag, as these branches show: true clears blocked
                // and shows the success toast, false keeps blocked true and shows the failure
                // toast.
                blocked = !mode
                view?.setBlocked(blocked)
                if (mode) {
                    showToast(ResourceUtils.getString(R.string.unblock_success))
                } else {
                    showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_unblock_fail_toast))
                }
            }

            override fun onSuccess(response: EmptyResponse) {}

            override fun onNetworkError() {}

            override fun showError(code: Int, message: String?) {}
        }
        // Block and unblock use the normalized imId, while the block lookup in setIntent uses the
        // profile id.
        UserManager.unblockUser("chat_user_profile", ChatIdUtils.normalizeEaseUserId(mUserBean.imId))
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun onUserBlocked() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onFinish() {
                // Here mode is copied directly: true means the user is now blocked, false leaves
                // them unblocked with a failure toast.
                blocked = mode
                view?.setBlocked(blocked)
                if (mode) {
                    showToast(ResourceUtils.getString(R.string.block_success))
                } else {
                    showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_block_fail_toast))
                }
            }

            // After a successful block, the local conversation is removed and its messages
            // deleted; both results and errors are ignored.
            override fun onSuccess(response: EmptyResponse) {
                val type = Conversation.ConversationType.PRIVATE
                val imId: String = mUserBean.imId.orEmpty()
                val conversationId = ConversationIdHelper.getConversationId(type, imId)
                val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
                SMSelfChatHelper.getInstance().removeConversation(conversationId, category).subscribeIgnoringErrors()
                SMSelfChatHelper.getInstance().deleteMessages(conversationId, category).subscribeIgnoringErrors()
            }

            override fun onNetworkError() {}

            override fun showError(code: Int, message: String?) {}
        }
        UserManager.blockUser("chat_user_profile", ChatIdUtils.normalizeEaseUserId(mUserBean.imId))
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun onReportClick() {
        // Reporting also uses the normalized imId.
        view?.showReportUser(ChatIdUtils.normalizeEaseUserId(mUserBean.imId))
    }
}

/** The chat user as the block dialog takes a user: id, name and picture. */
private fun ChatUserBean.formatUserBean(): UserModel = UserModel().also {
    it.userID = id
    it.stageName = stageName
    it.avatar = profileImage
}
