/*
 * Supplies the collab inbox with its request path, built from the current user's id, and with its
 * title taken from string resources.
 */
package com.lorrenia.quasato.chat.post.collab

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager

class CollabInboxInfo : CollabInboxSource {

    override fun getCollabPath(): String = "/users/${UserManager.getUserId()}/collab/"

    override fun getTitle(): String = ResourceUtils.getString(R.string.message_tab_collab)
}
