/*
 * Handles a message id according to the FeatureFlags switch. When the switch is on, the id is
 * widened to Long and sent as an event through SMSelfChatHelper; otherwise RongChatManager resends
 * that message.
 */
package com.lorrenia.chatlib.chat.message

import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper

class DefaultChatEventHandler : ChatEventHandler {
    override fun onEvent(messageId: Int) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().sendEvent(messageId.toLong())
        } else {
            RongChatManager.getInstance().resendMessage(messageId)
        }
    }
}
