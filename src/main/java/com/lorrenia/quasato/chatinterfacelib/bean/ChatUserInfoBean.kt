package com.lorrenia.quasato.chatinterfacelib.bean

import android.net.Uri

/**
 * A chat user as the chat cache holds it: its IM id, name and picture.
 */
class ChatUserInfoBean(val userId: String?, val name: String?, val portraitUri: Uri?)
