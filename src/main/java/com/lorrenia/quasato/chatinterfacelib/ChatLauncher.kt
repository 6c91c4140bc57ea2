package com.lorrenia.quasato.chatinterfacelib

import android.content.Context
import com.lorrenia.quasato.user.model.UserModel

/**
 * Opens the private chat with [user]; source tells the chat where it was opened from.
 */
fun launchChat(context: Context, user: UserModel, source: String) {
    ChatServiceFacade.launchPrivateChatByUserModel(context, user, source)
}
