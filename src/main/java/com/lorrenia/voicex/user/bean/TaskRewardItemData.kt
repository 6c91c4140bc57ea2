/*
 * Describes one reward parsed from JSON, and works out from the signed-in user's level whether it
 * is unlocked; two drawables can be attached at runtime for image loading.
 */
package com.lorrenia.voicex.user.bean

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.UserManager

class TaskRewardItemData {
    /**
     * 奖励类型
     * 0: 背景框, 3: 普通奖励, 5: 等级标识
     */
    @SerializedName("type")
    var rewardType = REWARD_TYPE_COMMON

    @SerializedName("level")
    var unLockLevel = 1

    @SerializedName("id")
    var id: Int = -1

    @SerializedName("reward_id")
    var rewardId: Int = -1

    /**
     * False for a non-positive unlock level or the unknown type; otherwise it compares against the
     * user's level, which is taken as 1 when there is no user model, so unLockLevel 3 with level 2
     * gives false.
     */
    val isUnLockLevel: Boolean
        get() {
            if (unLockLevel <= 0 || rewardType == REWARD_TYPE_UNKNOW) {
                return false
            }
            val model = UserManager.getUserModel()
            val currentLevel = model?.userLevel ?: 1
            return currentLevel >= unLockLevel
        }
    @SerializedName("title")
    var rewardName: String? = null
    @SerializedName("icon")
    var rewardIcon: Any? = null // 图标: the server's url, or a drawable for the placeholder reward
    @SerializedName("image")
    var rewardImage: String? = null // 大图url
    @SerializedName("description")
    var rewardDescription: String? = null // 奖励描述
    @SerializedName("button_text")
    var jumpBtnText: String? = null
    @SerializedName("deep_link")
    var deeplink: String? = null

    @Transient
    var rewardImagePlaceholder: Drawable? = null

    @Transient
    var rewardImageLoadError: Drawable? = null

    companion object {
        const val REWARD_TYPE_ROOM_BG = 0
        const val REWARD_TYPE_COMMON = 3
        const val REWARD_TYPE_LEVEL_FLAG = 5
        const val REWARD_TYPE_UNKNOW = 100
    }


}
