package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * The users on a host's call.
 */
class LiveParticipantResponseBean {
    var user_list: List<UserListBean> = emptyList()

    /** A user on the call: the call's slot ([index]) and whether it is a video call. */
    class UserListBean : UserModel() {
        @SerializedName("index")
        var index: Int = 0

        @SerializedName("is_video")
        var isVideo: Boolean = false
    }
}
