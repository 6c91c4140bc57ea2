package com.lorrenia.chatlib.bean

/**
 * A row of the chat requests page: a request (a stranger's chat or a group's invitation) kept by its entity id,
 * of a type and from a target, whose name, picture and read state the page updates.
 */
abstract class ChatRequestItemModel {
    abstract fun getEntityId(): Long

    abstract fun getRequestType(): String?

    abstract fun getRequestTargetId(): String?

    abstract fun updateName(name: String)

    abstract fun updateAvatar(avatarUrl: String)

    abstract fun setIsRequestRead(isRead: Boolean)
}
