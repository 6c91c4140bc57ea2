/*
 * Turns the chat unread count into at most one lock-screen message card. Only the first count the
 * facade emits is read. A count of zero or less ends the stream empty, and a larger count becomes
 * the card's badge text.
 */
package com.lorrenia.quasato.locker.suggest

import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.locker.domain.model.LockerMessage
import com.lorrenia.quasato.locker.domain.repository.LockerMessageRepository
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

/**
 * The card of the unread chat messages (none while nothing is unread): a tap opens the inbox.
 */
class LockerMessageModel : LockerMessageRepository {
    /**
     * A first count of 0 gives no card, even if later counts rise. The badge is capped as text
     * only: 5 shows "5", 99 shows "99" and 100 shows "99+".
     */
    override fun getLatest(): Observable<LockerMessage> =
        ChatServiceFacade.getConversationUnreadCount()
            .take(1)
            .filter { it > 0 }
            .map { count ->
                LockerMessage(ResourceUtils.getString(R.string.locker_message_title),
                    ResourceUtils.getString(R.string.locker_message_text), if (count > 99) "99+" else count.toString(),
                    UserManager.getCurrentUser()?.avatar, DeepLinks.chatInboxUrl)
            }
}
