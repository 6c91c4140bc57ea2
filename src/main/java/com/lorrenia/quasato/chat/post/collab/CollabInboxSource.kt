/*
 * Contract for what the collab record list loads: a request path and a title.
 */
package com.lorrenia.quasato.chat.post.collab

interface CollabInboxSource {

    fun getCollabPath(): String

    fun getTitle(): String

}
