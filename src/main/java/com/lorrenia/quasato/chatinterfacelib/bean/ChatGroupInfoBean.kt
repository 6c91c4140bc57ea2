package com.lorrenia.quasato.chatinterfacelib.bean

import android.net.Uri

/**
 * A chat group as the chat cache holds it: its id, name and picture.
 */
class ChatGroupInfoBean(val id: String?, val name: String?, val portraitUri: Uri?)
