package com.lorrenia.quasato.general.view

import com.google.gson.annotations.SerializedName

/** The draft of a chat's message as it is saved (JSON): its text. */
class DraftText(
        @SerializedName("text")
        val text: String?
)
