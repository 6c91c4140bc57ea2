/*
 * Builds event parameter maps about chat state and messages and hands them to EventLogger under a
 * caller-given page name. getCommonParams reads the login and connection flags from
 * RongChatManager and is the base for the inbox and retry events. The send and request events
 * instead add a message type, a success or fail result and a normalized recipient id. Push logging
 * always records a show event and may follow it with one more event. The object keeps no state of
 * its own, so each call builds a fresh map unless the caller passes one in.
 */
package com.lorrenia.chatlib

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.lorrenia.chatlib.bean.message.CustomShareMessage
import com.lorrenia.chatlib.bean.message.InviteCollabMessage
import com.lorrenia.chatlib.bean.message.PostShareMessage
import com.lorrenia.chatlib.bean.message.SharePostMessage
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.ipc.RongService
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

object ChatAnalytics {

    /**
     * Always logs a show, then at most one more event. If the app's system notifications are
     * disabled it logs "blocked" whatever isSilent is; otherwise it logs a plain event only for a
     * non-silent push. For example, a silent push with notifications enabled produces only the
     * show event.
     */
    fun logPushEvent(
            context: Context,
            notification: NotificationBean,
            isSilent: Boolean
    ) {
        val extraData: MutableMap<String, Any> = HashMap()
        extraData["push_id"] = notification.id
        extraData["action"] = notification.actionUrl
        EventLogger.getInstance()
                .logShow("push", null, null, extraData)
        if (! NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            EventLogger.getInstance()
                    .logEvent("push", "blocked", null, extraData)
        } else if (! isSilent) {
            EventLogger.getInstance()
                    .logEvent("push", null, null, extraData)
        }
    }

    fun logSendMessage(page: String?, params: MutableMap<String, Any>? = null, message: Message, isSuccess: Boolean, familyGroupId: String?, targetId: String) {
        // A map passed by the caller is written into directly, so the caller's map also ends up
        // holding these keys.
        val realParams = params ?: HashMap<String, Any>()
        realParams["chat_message_type"] = getMessageType(message)
        realParams["chat_message_result"] = if (isSuccess) "success" else "fail"

        // Null and empty both count as no family group, giving 0. Any other id gives 1, stored as
        // an Int rather than a Boolean.
        if (familyGroupId.isNullOrEmpty()) {
            realParams["famliy_group"] = 0
        } else {
            realParams["famliy_group"] = 1
        }
        // to_uid is left out entirely when the normalized id is blank, rather than sent as an
        // empty value.
        val toUid = ChatIdUtils.normalizeEaseUserId(targetId)
        if (toUid.isNotBlank()) {
            realParams["to_uid"] = toUid
        }
        EventLogger.getInstance().logEvent(page, "chat_send_message", null, realParams)
    }

    /**
     * Uses the same "chat_send_message" event as logSendMessage, with the fixed type "request" and
     * no family-group flag.
     */
    fun logRequestMessage(page: String?, params: MutableMap<String, Any>? = null, isSuccess: Boolean, targetId: String) {
        val realParams = params ?: HashMap<String, Any>()
        realParams["chat_message_type"] = "request"
        realParams["chat_message_result"] = if (isSuccess) "success" else "fail"
        val toUid = ChatIdUtils.normalizeEaseUserId(targetId)
        if (toUid.isNotBlank()) {
            realParams["to_uid"] = toUid
        }
        EventLogger.getInstance().logEvent(page, "chat_send_message", null, realParams)
    }

    fun logInboxShow(page: String?) {
        EventLogger.getInstance().logEvent(page, null, null, getCommonParams())
    }

    /**
     * 记录重试提示的展示，附带错误码与融云服务状态
     */
    fun logRetryShow(page: String?, code: RongIMClient.ErrorCode?) {
        val params = getCommonParams()
        if (code != null) {
            // The result string is only added when a code exists. A null message becomes empty,
            // and the service check looks for RongService from the application context.
            params["result"] = "${code.value}, ${code.message ?: ""}, is RongService running : ${ScreenUtils2.isServiceRunning(App.INSTANCE, RongService::class.java)}"
        }
        // The current StateManager state is passed as a string, alongside the connection flags
        // from getCommonParams.
        EventLogger.getInstance().logEvent(page, "show", "inbox_retry", StateManager.getInstance().state.toString(), params)
    }

    /**
     * 记录重试按钮的点击
     */
    fun logRetryClick(page: String?) {
        EventLogger.getInstance().logEvent(page, "click", "inbox_retry", StateManager.getInstance().state.toString(), getCommonParams())
    }

    fun logEventWithParams(page: String?, params: Map<String, Any>) {
        EventLogger.getInstance().logEvent(page, null, null, params)
    }


    fun logInboxEvent(page: String?) {
        EventLogger.getInstance().logEvent(page, null, null, getCommonParams())
    }

    fun logEnterConversation(page: String?, params: Map<String, Any>) {
        EventLogger.getInstance().logEvent(page, "chat_enter_conversation", null, params)
    }

    /**
     * Each message content class maps to its own label, except that both share message classes map
     * to "share". Any content not listed, including null content, becomes "other".
     */
    private fun getMessageType(message: Message): String {
        return when {
            message.content is TextMessage -> "text"
            message.content is ImageMessage -> "pic"
            message.content is VoiceMessage -> "audio"
            message.content is SharePostMessage -> "post"
            message.content is InviteCollabMessage -> "collab"
            message.content is CustomShareMessage || message.content is PostShareMessage -> "share"
            else -> { "other" }
        }
    }

    /**
     * Builds a new map on every call, so callers can add keys without affecting other events.
     */
    fun getCommonParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        val chatManager = RongChatManager.getInstance()
        params["chat_is_login"] = chatManager.isOnline
        // Only the CONNECTED status counts as true, so states such as connecting report false.
        params["chat_is_connect"] = chatManager.connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
        return params
    }

}
