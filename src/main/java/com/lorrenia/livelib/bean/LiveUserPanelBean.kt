package com.lorrenia.livelib.bean

import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel

/**
 * A room member's card: the member as the room knows it, with the counts and levels of the
 * member's profile once it is loaded.
 */
class LiveUserPanelBean(@JvmField val userInfo: UserInfo) {
    @JvmField var followingNum: Int = 0
    @JvmField var followerCount: Int = 0
    @JvmField var signature: String? = null
    @JvmField var recordingCount: Int = 0
    @JvmField var starlight: Long = 0L
    @JvmField var wealth: Long = 0L
    @JvmField var anchorLevelModel: AnchorLevelModel? = null
    @JvmField var sid: Long = 0L
}
