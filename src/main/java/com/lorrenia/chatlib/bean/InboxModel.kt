package com.lorrenia.chatlib.bean

/**
 * A row of the chat inbox: a conversation, or a row above them (the header, the chat requests);
 * conversations sort by their last message, pinned ones first.
 */
abstract class InboxModel : Cloneable {
    open var messageLastTime: Long? = null

    open val messageTop: Boolean
        get() = false

    /** A copy for the list to show, which later updates of this row leave as it is. */
    public override fun clone(): InboxModel = super.clone() as InboxModel
}
