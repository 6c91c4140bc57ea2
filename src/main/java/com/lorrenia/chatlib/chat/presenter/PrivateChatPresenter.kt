/*
 * Runs a one-to-one chat: it resolves the target user from the intent, keeps a user card at the
 * head of the model list, and accepts only messages exchanged with that target. setIntent parses
 * the extras and applies any cached user info before the base class handles the intent. onStart
 * then fills the card from the user cache, or fetches the user and retries. The chatMode field of
 * the target profile drives the request flow: sendRequest moves it to 3, then to 4, or to 2 on
 * failure, and approveRequest moves it to 6, then to 5 or to a reset. clearData picks the status
 * header and request bubble from those same values, and a follow-event subscription made at
 * construction keeps the card's follow flag current.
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
import com.lorrenia.chatlib.chat.adapter.user.model.ChatUserInfo
import com.lorrenia.chatlib.chat.adapter.status.model.StatusMessageModel
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.ApproveChatRequestEvent
import com.lorrenia.chatlib.profile.ChatUserProfileActivity
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.functions.Consumer
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

class PrivateChatPresenter constructor() : BaseChatPresenter() {

    /**
     * User card shown in the list. It is null until onStart first finds the target in the user
     * cache, and reload sets it back to null.
     */
    private var chatUserInfo: ChatUserInfo? = null

    init {
        conversationType = Conversation.ConversationType.PRIVATE
        // Registered through addDisposable together with the presenter's other subscriptions.
        addDisposable(RxBus.getDefault().toObservable(FollowEvent::class.java).subscribe(object : Consumer<Any> {
            public fun onFollow(event: FollowEvent) {
                // The raw targetId is normalized before it is compared with event.userID, and
                // events for other users are ignored.
                if (ChatIdUtils.normalizeEaseUserId(targetProfile.targetId) == event.userID) {
                    val newInfo = chatUserInfo
                    newInfo?.user?.run {
                        isFollow = event.isFollow
                    }
                    view?.showItem(chatUserInfo)
                }
            }

            override fun accept(t: Any?) {
                onFollow(t as FollowEvent)
            }
        }))
    }

    override fun setIntent(intent: Intent?) {
        // Extras are read first so that targetProfile is set before the base class handles the
        // intent.
        parseIntentExtras(intent)
        super.setIntent(intent)
    }

    private fun parseIntentExtras(intent: Intent?) {
        if (intent != null) {
            // A full profile extra replaces targetProfile. Otherwise only a non-empty targetId
            // extra overwrites the id of the existing profile, and its other fields are kept.
            val target = intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")
            val fromChatRequest = intent.getBooleanExtra("chatRequestModel", false)
            if (target != null) {
                targetProfile = target
            } else {
                val targetId = intent.getStringExtra("targetId")
                if (!TextUtils.isEmpty(targetId)) {
                    targetProfile.targetId = targetId!!
                }
            }

            if (fromChatRequest && !targetProfile.targetId.isNullOrEmpty()) {
                logTarget(ChatIdUtils.normalizeEaseUserId(targetProfile.targetId))
            }
        }
        // Runs even for a null intent, using whatever targetId the profile already holds. Cached
        // info fills the name, portrait and title at once.
        val cacheUserinfo = ChatInfoCache.getInstance().getUserInfo(targetProfile.targetId)
        if (cacheUserinfo != null) {
            onUserInfoUpdated(cacheUserinfo)
        }
    }

    private fun logTarget(targetID: String?) {
    }

    override fun onStart() {
        // If the target user is not cached, fetch it and return. The fetch calls onStart again
        // once a non-null user arrives. A cached user fills the user card: put at the top the
        // first time, updated and redrawn after.
        val user = ChatInfoCache.getInstance().getCachedUser(targetProfile.targetId)
        if (null == user) {
            fetchChatUser()
            return
        }
        val info = chatUserInfo
        if (null != info) {
            info.user = user
            view?.showItem(info)
        } else {
            chatUserInfo = ChatUserInfo(user)
            models.add(0, chatUserInfo!!)
            // The card now sits at index 0, so position moves up by one.
            position++
            refreshView()
        }
    }

    private fun fetchChatUser() {
        val subscriber = object : ApiSubscriber<ChatUserBean?>() {
            // Only a non-null user retries onStart. Network and server errors are ignored, so the
            // card stays absent until a later onStart.
            public fun onUserLoaded(user: ChatUserBean?) {
                if (null != user) {
                    onStart()
                }
            }

            override fun onData(t: ChatUserBean?) {
                onUserLoaded(t)
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, errorMsg: String) {
            }

        }
        val chatID = ChatIdUtils.normalizeEaseUserId(targetProfile.targetId)
        // No request is made when the normalized id is empty.
        if (chatID.isNotEmpty()) {
            ChatInfoCache.getInstance().fetchUser(chatID)
                .subscribe(subscriber)

            addDisposable(subscriber.disposable)
        }
    }

    override fun openProfile(sourceActivity: Activity) {
        ChatUserProfileActivity.start(sourceActivity, targetProfile)
    }


    override fun reload() {
        // Cleared before super.reload so the next onStart inserts the card again at index 0
        // instead of only redrawing the old object.
        chatUserInfo = null
        super.reload()
    }

    override fun clearData() {
        // The header text depends on chatMode. Modes 2, 3 and 4, the values sendRequest sets, use
        // the sent-content string, and modes 5 and 6, the values approveRequest sets, use the
        // received-content string. Any other mode gets no header.
        header = null
        if (targetProfile.chatMode == 2 || targetProfile.chatMode == 3 || targetProfile.chatMode == 4) {
            header = StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_sentcontent_v1), targetProfile.stageName)
        } else if (targetProfile.chatMode == 5 || targetProfile.chatMode == 6) {
            header = StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_recievedcontent_v1), targetProfile.stageName)
        }
        header?.let {
            models.add(pos, it)
            pos += 1
        }
        // Mode 5 also shows the incoming request bubble after the header, stamped with the current
        // time. For example, starting at pos 0 puts the header at 0 and the bubble at 1, and
        // leaves pos at 2.
        if (targetProfile.chatMode == 5) {
            val requestModel = RequestMessageModel()
            requestModel.messageTime = System.currentTimeMillis()
            requestModel.requestMessage = targetProfile.requestMessage
            requestModel.userAvatar = targetProfile.portrait
            requestModel.senderIMId = targetProfile.targetId
            models.add(pos, requestModel)
            pos += 1
        }
        refreshView()
    }

    override fun shouldHandle(message: Message?): Boolean {
        // Only private messages with this target count: sent ones are matched by their targetId,
        // received ones by their sender id, and any other direction is rejected.
        return if (null != message && message.conversationType == conversationType) {
            when (message.messageDirection) {
                Message.MessageDirection.SEND -> message.targetId == targetProfile.targetId
                Message.MessageDirection.RECEIVE -> message.senderUserId == targetProfile.targetId
                else -> false
            }
        } else false
    }

    override fun updateModel(model: MessageModel?, message: Message?) {
        super.updateModel(model, message)
        if (null != message && null != model) {
            val user = UserManager.currentUser()
            // When currentUser is null, own messages get the fallback avatar and a null sender
            // name.
            val userAvatar = user?.avatar ?: ""
            if (isSentByMe(message)) {
                model.userAvatar = userAvatar
                model.senderName = user?.stageName
            } else {
                model.userAvatar = targetProfile.portrait
                model.senderName = targetProfile.stageName
            }
        }
    }

    override fun updateMessages(messages: MutableList<Any>, place: Int) {
    }

    override fun addMessages(messages: MutableList<Any>, place: Int) {
    }

    override fun getExtraParams(): MutableMap<String, Any> {
        val analytics = ChatAnalytics.getCommonParams()
        // Tags the common analytics params so events from this presenter are marked as private
        // chat.
        analytics["chat_message_group"] = "private"
        return analytics
    }

    override fun onUserInfoUpdated(userInfo: UserInfo?) {
        if (null != userInfo) {
            // Info for any user other than the target is ignored.
            if (targetProfile.targetId == userInfo.userId) {
                targetProfile.stageName = userInfo.name
                targetProfile.portrait = userInfo.portraitUri?.toString()
                view?.showTitle(userInfo.name)
                // onStart refreshes the card, or fetches the user if it is not cached yet.
                onStart()
                header?.also {
                    it.updateName(userInfo.name)
                    view?.showItem(it)
                }
                // Collects only the leading run of MessageModel items and stops at the first item
                // of another type. For example, [msgA, msgB, header, msgC] scans only msgA and
                // msgB.
                val messages = ArrayList<Any>()
                for (it in models) {
                    if (it is MessageModel) {
                        messages.add(it)
                    } else {
                        break
                    }
                }
                messages.forEach {
                    it as MessageModel
                    // Replaces the avatar on the target's messages when the new portrait contains
                    // the old avatar string, for example old a.jpg and new a.jpg?v=2.
                    if (targetProfile.targetId == it.senderIMId && targetProfile.portrait.contains(it.userAvatar)) {
                        it.userAvatar = targetProfile.portrait
                        view?.showItem(it)
                    }
                }
            }
        }
    }

    override fun onFunctionSelected(functionType: Int) {
        // Function codes other than approve and request are ignored.
        if (functionType == ChatFunctionContract.View2.constants.approve()) {
            approveRequest()
        } else if (functionType == ChatFunctionContract.View2.constants.request()) {
            sendRequest()
        }
    }

    private fun approveRequest() {
        // Mode 6 and the approving status are set before the call, while the approval is pending.
        targetProfile.chatMode = 6
        view?.showStatus(ChatFunctionContract.View2.constants.approving())

        val subscriber = object : ApiSubscriber<Any>() {
            override fun onData(t: Any) {
                onApproved(t as EmptyResponse)
            }

            public fun onApproved(model: EmptyResponse) {
                // On success, an event carrying the target id and the conversation type code is
                // posted on RxBus.
                RxBus.getDefault()
                    .post(ApproveChatRequestEvent(targetProfile.targetId, ChatMessageHelper.toTypeCode(conversationType)))

            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
                if (null != errorMsg) {
                    showToast(errorMsg)
                }
            }

            override fun onFinish() {
                // The result follows the base field mode. When it is true, resetChatMode runs and
                // the approval text is sent as a chat message; otherwise the profile drops back to
                // mode 5 and the approve action is shown again.
                if (mode) {
                    resetChatMode()
                    sendMessage(ResourceUtils.getString(R.string.chatlib_chatbox_request_approvemessage), null, null)
                } else {
                    targetProfile.chatMode = 5
                    view?.showStatus(ChatFunctionContract.View2.constants.approve())

                }
            }
        }

        api.approveChatMessage(ChatApprove(ChatIdUtils.normalizeEaseUserId(targetProfile.targetId)))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)

    }

    private fun sendRequest() {
        // Mode 3 and the requesting status are shown while the request is in flight.
        targetProfile.chatMode = 3
        view?.showStatus(ChatFunctionContract.View2.constants.requesting())

        val subscriber = object : ApiSubscriber<Any>() {
            // Only onData sets this flag, so onFinish can tell success apart from the error paths,
            // whose handlers do nothing.
            var success = false

            override fun onData(t: Any) {
                onRequested(t as EmptyResponse)
            }

            public fun onRequested(model: EmptyResponse) {
                success = true
            }

            override fun onFinish() {
                // Logs the outcome first, then settles the mode: 4 with the requested status on
                // success, or 2 with the request action shown again on failure.
                ChatAnalytics.logRequestMessage(currentPageName, extraParams, success, targetProfile.targetId)
                if (success) {
                    targetProfile.chatMode = 4
                    view?.showStatus(ChatFunctionContract.View2.constants.requested())

                } else {
                    targetProfile.chatMode = 2
                    view?.showStatus(ChatFunctionContract.View2.constants.request())
                }
            }

            override fun showError(errorCode: Int, errorMsg: String) {
            }

            override fun onNetworkError() {
            }
        }

        api.requestChatMessage(ChatRequest(targetProfile.targetId, String()))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        // Kept with the presenter's other disposables.
        addDisposable(subscriber.disposable)
    }

}
