package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that reports the child-protection purchase status. */
class ChildProtectBuyStatusModel(@SerializedName("type") val type: Int)
