/*
 * Base for conversation list entries that sorts pinned entries first and, among entries with the
 * same pinned state, the newest last message first. Subclasses supply the time, the pinned flag,
 * the last message text and the unread count.
 */
package com.lorrenia.chatlib.bean

abstract class ConversationItemModel : InboxModel(), Comparable<InboxModel> {

    override fun compareTo(other: InboxModel): Int {
        val msgTime = messageLastTime
        val otherMsgTime = other.messageLastTime
        val isTop = messageTop
        val otherIsTop = other.messageTop
        if (msgTime != null && otherMsgTime != null) {
            return if (isTop == otherIsTop) {
                compareTime(msgTime, otherMsgTime)
            } else {
                // Pinned state differs, so time is ignored: the pinned entry returns -1 and sorts
                // ahead.
                if (isTop) {
                    -1
                } else {
                    1
                }
            }
        }
        // If either time is null, the two entries compare as equal, whatever their pinned state.
        return 0
    }

    private fun compareTime(lhs: Long, rhs: Long): Int {
        // The order is reversed so newer comes first, e.g. lhs 200 and rhs 100 gives -1, placing
        // the entry with time 200 before the one with 100.
        return if (rhs < lhs) -1 else if (rhs == lhs) 0 else 1
    }

    /**
     * 会话最新消息的时间戳
     *
     * @return timestamp
     */
    abstract override var messageLastTime: Long?

    abstract fun setMessageTop(top: Boolean)

    /**
     * 获取会话最新信息
     *
     * @return message
     */
    abstract var messageLastMsg: String?


    /**
     * 未读消息数
     *
     */
    abstract var messageUnReadNum: Int?
}
