package com.lorrenia.quasato.bean.RequestBean

import com.google.gson.annotations.SerializedName

/**
 * The user's notification switches to save: new covers, followed users going online, interactions,
 * recommended (starred) works, and night silence (message alert).
 */
class NotificationSetRequest(
    coverPush: Boolean,
    followingOnlineNotify: Boolean,
    userActionPush: Boolean,
    starringSwitch: Boolean,
    messageAlert: Boolean
) {
    @SerializedName("record")
    val record: Boolean = coverPush

    @SerializedName("live_notice")
    val live_notice: Boolean = followingOnlineNotify

    @SerializedName("interactive")
    val interactive: Boolean = userActionPush

    @SerializedName("boutique_push")
    val boutique_push: Boolean = starringSwitch

    @SerializedName("no_disturb_nightly")
    val no_disturb_nightly: Boolean = messageAlert
}
