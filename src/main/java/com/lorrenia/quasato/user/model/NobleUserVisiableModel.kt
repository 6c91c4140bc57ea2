package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that shows (1) or hides (0) the noble privileges of the user. */
class NobleUserVisiableModel(@SerializedName("is_noble_visiable") val visiable: Int)
