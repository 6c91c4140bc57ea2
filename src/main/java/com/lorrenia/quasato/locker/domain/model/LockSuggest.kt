package com.lorrenia.quasato.locker.domain.model

import com.google.gson.annotations.SerializedName

/**
 * A recommendation shown on the lock screen: its kind (live, ktv, recording, song), title, text,
 * icon, and where tapping it (or "more") leads. Two suggestions with the same fields are the same
 * one, so a dismissed one stays dismissed.
 */
data class LockSuggest(
    @SerializedName("kind") var kind: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("icon") var icon: String? = null,
    @SerializedName("action_url") var actionUrl: String? = null,
    @SerializedName("action_more_url") var actionMoreUrl: String? = null
)
