package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that carries one email address. */
class EmailModel(@SerializedName("email") val email: String)
