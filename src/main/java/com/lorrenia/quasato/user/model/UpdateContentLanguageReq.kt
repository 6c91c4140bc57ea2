package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that sets the languages of the content the user wants to see. */
class UpdateContentLanguageReq(@SerializedName("content_language") val languages: List<String>)
