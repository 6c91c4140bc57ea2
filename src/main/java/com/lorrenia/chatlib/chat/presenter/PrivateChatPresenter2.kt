/*
 * Runs a one-to-one chat screen on top of SelfChatPresenter2, keyed by targetProfile, which it
 * fills from the launching intent. The header user card comes from ChatInfoCache, or from a
 * network fetch when the cache misses, and is kept current as follow, block and user-info updates
 * arrive. targetProfile.chatMode drives the chat-request flow: resetState inserts a status tip
 * and, for mode 5, a request card at insertPosition, while the function buttons move the mode
 * through request and approve calls and report each step via view.showStatus. setIntent parses the
 * extras before the superclass handles the intent.
 */
package com.lorrenia.chatlib.chat.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.request.ChatApprove
import com.lorrenia.chatlib.bean.request.ChatRequest
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.adapter.request.RequestMessageModel
import com.lorrenia.chatlib.chat.adapter.user.item.ChatUserInfo
import com.lorrenia.chatlib.chat.adapter.tip.status.StatusMessageModel
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.ApproveChatRequestEvent
import com.lorrenia.chatlib.profile.ChatUserProfileActivity
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowEvent
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * 私聊会话的presenter
 */
class PrivateChatPresenter2 : SelfChatPresenter2() {

    /**
     * Header card for the target user, created lazily by refreshChatUser and kept at index 0 of
     * models; cleared in release.
     */
    private var chatUserItem: ChatUserInfo? = null
    init {
        // acceptMessage compares each incoming message's conversation type against this value.
        conversationType = Conversation.ConversationType.PRIVATE
        /**监听关注事件*/
        addDisposable(RxBus.getInstance().toObservable(FollowEvent::class.java)
                .subscribe { followEvent ->
                    if (ChatIdUtils.normalizeEaseUserId(targetProfile.targetId) == followEvent.userID) {
                        // Reacts only to events for this target, comparing the normalized target
                        // id; the card's follow flag is patched in place rather than reloaded.
                        if (chatUserItem != null && null != chatUserItem!!.user) {
                            chatUserItem!!.user!!.isFollow = followEvent.isFollow
                        }
                        view?.showItem(chatUserItem)
                    }
                })
        /**监听拉黑事件 */
        addDisposable(RxBus.getInstance().toObservable(BlockEvent::class.java)
                .subscribe { blockEvent ->
                    if (blockEvent.isBlocked) {
                        // Any block event with isBlocked set runs this, not only one for the
                        // target: the blocked user's cached follow flag is cleared and the header
                        // card is rebuilt from the cache.
                        var chatUserBean: ChatUserBean? = ChatInfoCache.getInstance().getCachedUser(blockEvent.userID)
                        if (null != chatUserBean) {
                            chatUserBean.isFollow = false
                        }
                        ChatInfoCache.getInstance().cacheUser(chatUserBean)
                        refreshChatUser()
                    }
                })

    }

    /**
     * Extras are parsed first so targetProfile is already set when the superclass handles the
     * intent.
     */
    override fun setIntent(intent: Intent?) {
        loadIntentExtras(intent)
        super.setIntent(intent)
    }

    private fun loadIntentExtras(intent: Intent?) {
        if (intent != null) {
            // A full profile parcel replaces targetProfile; otherwise only targetId is taken from
            // a plain extra, and an empty or missing one keeps the previous target.
            val targetProfile: ChatTargetProfileBean? = intent.getParcelableExtra("CHAT_TARGET_PROFILE_BEAN")
            val chatRequestModel: Boolean = intent.getBooleanExtra("chatRequestModel", false)
            if (null != targetProfile) {
                this.targetProfile = targetProfile
            } else {
                val targetId = intent.getStringExtra("targetId")
                if (!TextUtils.isEmpty(targetId)) {
                    this.targetProfile.targetId = targetId
                }
            }
            if (chatRequestModel && !this.targetProfile.targetId.isNullOrEmpty())
                onTargetChanged(ChatIdUtils.normalizeEaseUserId(this.targetProfile.targetId))
        }

        // Runs even when the intent is null, so an already cached UserInfo updates the title,
        // card, tip and avatars at once.
        var cachedUserInfo: UserInfo? = ChatInfoCache.getInstance().getUserInfo(this.targetProfile.targetId)
        if (null != cachedUserInfo)
            onUserInfoChanged(cachedUserInfo)
    }

    override fun openProfile(sourceActivity: Activity) {
        ChatUserProfileActivity.start(sourceActivity, targetProfile)
    }

    override fun release() {
        // The card reference is dropped before the base cleanup runs.
        chatUserItem = null
        super.release()
    }

    /**
     * Reads the cache first and on a miss starts a fetch whose success calls this method again.
     * The first time, the card goes to index 0 and insertPosition is bumped so later inserts land
     * after it: with insertPosition 0, the card sits at 0 and a following tip goes to 1.
     */
    override fun refreshChatUser() {

        var user = ChatInfoCache.getInstance().getCachedUser(targetProfile.targetId)
        if (null == user) {
            fetchTargetUser()
            return
        }
        if (null != chatUserItem) {
            chatUserItem!!.update(user);
            view?.showItem(chatUserItem)
        } else {
            chatUserItem = ChatUserInfo(user)
            models.add(0, chatUserItem!!)
            insertPosition++
            notifyModelsChanged()
        }
    }

    /**
     * Error, network-failure and finish callbacks do nothing, so a failed fetch leaves no header
     * card; success only re-enters refreshChatUser.
     */
    private fun fetchTargetUser() {
        val subscribe = object : ApiSubscriber<ChatUserBean>() {
            override fun onSuccess(model: ChatUserBean) {
                if (null == model) return
                refreshChatUser()
            }

            override fun showError(errorCode: Int, errorMessage: String) {

            }

            override fun onFinish() {}
            override fun onNetworkError() {}

        }
        val normalizeEaseUserId = ChatIdUtils.normalizeEaseUserId(targetProfile.targetId);

        // No request is made when the normalized id is empty.
        if (normalizeEaseUserId.isNotEmpty()) {
            ChatInfoCache.getInstance().fetchUser(normalizeEaseUserId).subscribe(subscribe)
            addDisposable(subscribe.getDisposable())
        }
    }

    /**
     * Modes 2, 3 and 4 get the sent-request tip, modes 5 and 6 the received-request tip, and any
     * other mode gets none.
     */
    override fun resetState() {
        tipModel = null
        if (targetProfile.chatMode == 2 ||
                targetProfile.chatMode == 3 ||
                targetProfile.chatMode == 4) {
            tipModel = StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_sentcontent_v1), targetProfile.stageName);
        } else if (targetProfile.chatMode == 5 || targetProfile.chatMode == 6) {
            tipModel = StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_recievedcontent_v1), targetProfile.stageName);
        }
        tipModel?.let {
            models.add(insertPosition++, it)
        }
        // Mode 5 also adds a request card built from the profile and stamped with the current
        // time; with insertPosition 1, the tip lands at 1, the card at 2, and insertPosition ends
        // at 3.
        if (targetProfile.chatMode == 5) {
            var requestModel = RequestMessageModel()
            requestModel.messageTime = System.currentTimeMillis();
            requestModel.requestMessage = targetProfile.requestMessage;
            requestModel.userAvatar = targetProfile.portrait;
            requestModel.senderIMId = targetProfile.targetId;
            models.add(insertPosition++, requestModel)
        }
        notifyModelsChanged()
    }

    /**
     * Ignored unless the user id matches the target; the new name and portrait are copied into
     * targetProfile before refreshChatUser and the tip update use them.
     */
    override fun onUserInfoChanged(userInfo: UserInfo) {
        userInfo?.let {
            if (targetProfile.targetId == userInfo.userId) {
                targetProfile.stageName = userInfo.name
                targetProfile.portrait = userInfo.portraitUri?.toString()
                view?.showTitle(userInfo.name)
                refreshChatUser()
                tipModel?.let { it ->
                    it.updateName(userInfo.name)
                    view?.showItem(tipModel)
                }
                //更新头像
                models.filter { it -> it is MessageModel }.forEach { it ->
                    if (it is MessageModel
                            && targetProfile.targetId == it.senderIMId
                            && targetProfile.portrait?.contains(it.userAvatar ?: "") == true) {
                        it.userAvatar = targetProfile.portrait
                        view?.showItem(it)
                    }
                }
            }
        }

    }

    override fun updateModel(model: MessageModel?, message: Message) {
        super.updateModel(model, message)
        if (model == null) return
        // Runs after the base update. Outgoing messages take the current user's avatar ("" when
        // absent) and stage name; incoming ones take the target's portrait and stage name.
        var currentUser = UserManager.getCurrentUser();
        var senderPortrait = currentUser?.avatar ?: ""
        if (isOutgoing(message)) {
            model.userAvatar = senderPortrait
            model.senderName = currentUser?.stageName
        } else {
            model.userAvatar = targetProfile.portrait
            model.senderName = targetProfile.stageName
        }
    }

    /**
     * The fifth function approves a request and the second sends one; any other id is ignored.
     */
    override fun onFunctionSelected(functionId: Int) {
        if (functionId == ChatFunctionContract.View2.fifth) {
            approveChatRequest();
        } else if (functionId == ChatFunctionContract.View2.second) {
            requestChat();
        }
    }

    private fun approveChatRequest() {
        // The status moves to 6 before the call is made. onFinish then branches on mode: when true
        // it ensures the chat mode and sends the approval text; otherwise it rolls back to mode 5
        // and the fifth status.
        targetProfile.chatMode = 6;
        view?.showStatus(ChatFunctionContract.View2.sixth)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(model: EmptyResponse) {
                //通知已同意聊天请求
                RxBus.getInstance().post(ApproveChatRequestEvent(targetProfile.targetId, ChatMessageHelper.getConversationTypeName(conversationType)))
            }

            override fun onFinish() {
                if (mode) {
                    ensureChatMode()
                    sendText(ResourceUtils.getString(R.string.chatlib_chatbox_request_approvemessage), null, null)
                } else {
                    targetProfile.chatMode = 5
                    view?.showStatus(ChatFunctionContract.View2.fifth)
                }
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                errorMessage?.let { showToast(it) }
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }
        };
        // The approve call sends the normalized id, while requestChat sends the raw targetId.
        getApi().approveChatMessage(ChatApprove(ChatIdUtils.normalizeEaseUserId(targetProfile.targetId)))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun requestChat() {

        // Mode 3 marks the request as pending while the call runs; onFinish reads success, which
        // only onSuccess sets.
        targetProfile.chatMode = 3
        view?.showStatus(ChatFunctionContract.View2.third)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            private var success: Boolean = false

            override fun onSuccess(model: EmptyResponse) {
                success = true
            }

            override fun onFinish() {
                // The outcome is logged before the mode is set: 4 with the fourth status on
                // success, or back to 2 with the second status otherwise.
                ChatAnalytics.logRequestMessage(getCurrentPageName(), getExtraParams(), success, targetProfile.targetId)
                if (success) {
                    targetProfile.chatMode = 4
                    view?.showStatus(ChatFunctionContract.View2.fourth)
                } else {
                    targetProfile.chatMode = 2
                    view?.showStatus(ChatFunctionContract.View2.second)
                }
            }

            // Error and network callbacks stay silent; a failure shows up only as the status
            // falling back to mode 2.
            override fun showError(errorCode: Int, errorMessage: String) {
            }

            override fun onNetworkError() {

            }
        }
        // The request carries an empty message string.
        getApi().requestChatMessage(ChatRequest(targetProfile.targetId, ""))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun acceptMessage(message: Message): Boolean {
        if (conversationType != message.conversationType) return false
        // A sent message matches on its targetId and a received one on its senderUserId; messages
        // in any other direction, or from another conversation type, are rejected.
        return when (message.messageDirection) {
            Message.MessageDirection.SEND -> targetProfile.targetId == message.targetId
            Message.MessageDirection.RECEIVE -> targetProfile.targetId == message.senderUserId
            else -> false
        }
    }

    override fun getExtraParams(): MutableMap<String, Any> {
        // requestChat's analytics log reads these params, with the message group set to private.
        val commonParams = ChatAnalytics.getCommonParams()
        commonParams["chat_message_group"] = "private"
        return commonParams
    }

    private fun onTargetChanged(targetUserId: String): Unit {

    }

    /**
     * Private chats add no restore or family-read behaviour; both overrides do nothing.
     */
    override fun restoreMessages(data: MutableList<Any>, position: Int) {

    }

    override fun markFamilyMessageRead(data: MutableList<Any>, position: Int) {

    }
}
