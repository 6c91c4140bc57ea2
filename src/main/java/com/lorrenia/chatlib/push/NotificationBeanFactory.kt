/*
 * Turns chat messages into a NotificationBean for the notification shade, either from a live
 * Message or from a PushNotificationMessage delivered by push. Both builders return null for
 * conversation types not supported for push. Otherwise they copy id and type from PushNotifier,
 * derive actionUrl from the conversation key, set the body text, and then let extras override the
 * large image and the title. Live messages carry extras as an object on BaseMessage content, or as
 * a JSON string on image, text and voice content. Push messages carry them inside the pushData
 * JSON, and a JSON syntax error is only logged, leaving the bean without overrides.
 */
package com.lorrenia.chatlib.push

import com.google.gson.JsonSyntaxException
import com.lorrenia.chatlib.bean.SMPushData
import com.lorrenia.chatlib.bean.message.BaseMessage
import com.lorrenia.chatlib.bean.message.MessageExtra
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ConversationKeyProvider
import com.lorrenia.chatlib.utils.ConversationTypes
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger2
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import io.rong.push.notification.PushNotificationMessage

/**
 * 通过融云或者第三方推送的Message构建一个统一的本地推送对象，用于显示通知栏
 */
fun fromMessage(message: Message): NotificationBean? {
    // Callers must handle null, which means no notification is wanted for this conversation type.
    if (!ConversationTypes.isSupportedPushType(message.conversationType)) {
        return null
    }

    val bean = NotificationBean()
    // Both builders take id and type from PushNotifier, so every chat notification carries the
    // same fixed values.
    bean.id = PushNotifier.id
    bean.type = PushNotifier.type
    bean.actionUrl = ConversationKeyProvider.getKey(message)
    // The body is a sender preview built from the message content.
    bean.text = ChatMessageHelper.getSenderPreview(message.content)

    // Runs after text is set, and may only change targetImage and title.
    applyExtra(message, bean)

    return bean
}

/**
 * BaseMessage content exposes extra as an object, and blank fields there never overwrite the bean.
 * Image, text and voice content hold extra as a JSON string that is parsed here. Any other content
 * type leaves the bean untouched.
 */
private fun applyExtra(message: Message, bean: NotificationBean) {
    if (message.content is BaseMessage) {
        val extra = (message.content as BaseMessage).extra
        if (extra != null) {
            if (!extra.targetImage.isNullOrEmpty()) {
                bean.targetImage = extra.targetImage
            }
            if (!extra.notificationTitle.isNullOrEmpty()) {
                bean.title = extra.notificationTitle
            }
        }
    } else {
        if (message.content != null) {
            if (message.content is ImageMessage) {
                try {
                    // Only JsonSyntaxException is caught, so any other exception from parsing
                    // reaches the caller.
                    if (!(message.content as ImageMessage).extra.isNullOrEmpty()) {
                        val messageExtra: MessageExtra = GsonUtils.getInstance().fromJson((message.content as ImageMessage).extra, MessageExtra::class.java)
                        // targetImage is assigned whatever the parsed extra holds, even when
                        // empty, while the title is only replaced when non-empty.
                        bean.targetImage = messageExtra.targetImage
                        if (!messageExtra.notificationTitle.isNullOrEmpty()) {
                            bean.title = messageExtra.notificationTitle
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    // On bad JSON the bean keeps the preview text and gets no title or image
                    // override.
                    Logger2.log(e.toString())
                }

            } else if (message.content is TextMessage) {
                if (!(message.content as TextMessage).extra.isNullOrEmpty()) {
                    try {
                        val messageExtra: MessageExtra = GsonUtils.getInstance().fromJson((message.content as TextMessage).extra, MessageExtra::class.java)
                        bean.targetImage = messageExtra.targetImage
                        if (!messageExtra.notificationTitle.isNullOrEmpty()) {
                            bean.title = messageExtra.notificationTitle
                        }
                    } catch (e: JsonSyntaxException) {
                        Logger2.log(e.toString())
                    }

                }
            } else if (message.content is VoiceMessage) {
                if (!(message.content as VoiceMessage).extra.isNullOrEmpty()) {
                    try {
                        val messageExtra: MessageExtra = GsonUtils.getInstance().fromJson((message.content as VoiceMessage).extra, MessageExtra::class.java)
                        bean.targetImage = messageExtra.targetImage
                        if (!messageExtra.notificationTitle.isNullOrEmpty()) {
                            bean.title = messageExtra.notificationTitle
                        }
                    } catch (e: JsonSyntaxException) {
                        Logger2.log(e.toString())
                    }
                }
            }
        }
    }
}

/**
 * Builds the bean from a push payload, where the server has already prepared the visible text.
 */
fun fromPushMessage(pushNotificationMessage: PushNotificationMessage): NotificationBean? {
    if (!ConversationTypes.isSupportedPushType(pushNotificationMessage.conversationType)) {
        return null
    }

    val bean = NotificationBean()
    bean.id = PushNotifier.id
    bean.type = PushNotifier.type
    bean.actionUrl = ConversationKeyProvider.getPushKey(pushNotificationMessage)
    // The text is taken verbatim from pushContent rather than from a preview of the message
    // content.
    bean.text = pushNotificationMessage.pushContent

    // A null pushData is treated like an empty one, and no parsing is attempted.
    if ((pushNotificationMessage.pushData ?: "").isNotEmpty()) {
        try {
            // The parse result can still be null, hence the null check below.
            val pushData: SMPushData? = GsonUtils.getInstance().fromJson(pushNotificationMessage.pushData, SMPushData::class.java)
            if (pushData != null && pushData.extra != null) {
                val extra = pushData.extra
                // extra was checked non-null just above, so the !! cannot throw here.
                if (!extra!!.targetImage.isNullOrEmpty()) {
                    bean.targetImage = extra.targetImage
                }
                if (!extra.notificationTitle.isNullOrEmpty()) {
                    bean.title = extra.notificationTitle
                }
            }
        } catch (e: JsonSyntaxException) {
            Logger2.log(e.toString())
        }

    }
    return bean
}
