/*
 * Sends the user's decision on one family invite to the server and reports the result through the
 * view. Both actions read the shared inviteInfo held by the base presenter, show loading first,
 * pass the request through RxCache's pass-through transformer, and register the subscription with
 * addDisposable. Ignoring posts a FamilyInviteHolder on RxBus before notifying the view. Accepting
 * marks the user as chat-enabled, then sends the returned text as the first private message after
 * a short delay. A feature flag picks which of two chat paths sends that message.
 */
package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.chatlib.bean.sender.TextMessageSender
import com.lorrenia.chatlib.event.FamilyInviteHolder
import com.lorrenia.chatlib.inbox.InboxText
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import io.rong.imlib.model.Conversation

class FamilyInvitePresenter : FamilyInviteBasePresenter() {

    override fun ignoreInvite() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(response: EmptyResponse) {
                // Other RxBus subscribers learn that this invite was handled; the event wraps the
                // same inviteInfo instance.
                RxBus.getInstance().post(FamilyInviteHolder(inviteInfo))
                view?.onIgnoreSuccess()
            }

            // In this subscriber, loading is hidden only in onFinish, whereas acceptInvite hides
            // it inside each outcome callback.
            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        // A missing inviteInfo or inviteId is sent to the server as invite id 0.
        ChatApiHolder.API.ignoreFamilyInvite(hashMapOf<String, Any>("invite_id" to (inviteInfo?.inviteId ?: 0L)))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun acceptInvite() {
        view?.showLoading()
        // The message is later addressed by IM id, so a null or empty imUserID is first derived
        // from userID via ChatIdUtils; a missing userID is passed as an empty string.
        if (inviteInfo?.user?.imUserID.isNullOrEmpty()) {
            inviteInfo?.user?.imUserID = ChatIdUtils.normalizeSmUserId(inviteInfo?.user?.userID ?: "")
        }
        val subscriber =object :ApiSubscriber<InboxText>(){
            override fun onSuccess(text: InboxText) {
                inviteInfo?.user?.isChatEnable = true
                view?.hideLoading()
                view?.onChatSuccess(text)
                // The greeting is posted to the main handler to run 300 ms after onChatSuccess;
                // null or empty text sends nothing.
                ThreadUtils.getMainHandler().postDelayed({
                    text?.text?.let {
                        if (it.isNotEmpty()) {
                            // When FeatureFlags.switchOff is true, the message goes through
                            // RongChatManager.sendMessage2; otherwise it goes through
                            // SMSelfChatHelper. Both receive an identical private-conversation
                            // TextMessageSender.
                            if (FeatureFlags.switchOff) {
                                RongChatManager.getInstance().sendMessage2(
                                    TextMessageSender(
                                        inviteInfo?.user?.imUserID,
                                        Conversation.ConversationType.PRIVATE, it, null, null
                                    )
                                )
                            } else {
                                SMSelfChatHelper.instance.sendMessage(
                                    TextMessageSender(
                                        inviteInfo?.user?.imUserID,
                                        Conversation.ConversationType.PRIVATE, it, null, null
                                    )
                                )
                            }
                        }
                    }
                }, 300)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.hideLoading()
                showToast(errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            // Left empty because onSuccess, showError and onNetworkError each hide loading
            // themselves.
            override fun onFinish() {
            }
        }
        // A missing user or userID is sent as an empty user_id string.
        ChatApiHolder.API.chatFamilyInvite(hashMapOf<String, Any>("user_id" to (inviteInfo?.user?.userID ?: "")))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
