package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that makes the account public or private. */
class UserIsPublic(@SerializedName("is_public") val isPublic: Boolean)
