package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * A host's task in the live (the room's task notice and the task entrance): its state (1 running),
 * the host's task level with its points (of the level, of today), the level's icon, the chests
 * that the room opened (the member counts that completed one, the levels that brought one up, how
 * long one stays), the chest animations by member count and the animation of a finished task.
 */
class LiveAnchorTaskBean {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("level")
    var level: Int = 0

    @SerializedName("level_integral")
    var levelIntegral: Long = 0L

    @SerializedName("today_integral")
    var todayIntegral: Long = 0L

    @SerializedName("is_chest")
    var isChest: Boolean = false

    @SerializedName("box_level")
    var boxLevel: Int = 0

    @SerializedName("upgrade_levels")
    var upgradeLevels: List<Int>? = null

    @SerializedName("chest_completes")
    var chestCompletes: List<Int>? = null

    @SerializedName("chest_limit_time")
    var chestLimitTime: Int = 0

    @SerializedName("chest_animations")
    var chestAnimations: List<ChestAnimation>? = null

    @SerializedName("finish_animation")
    var finishAnimation: String? = null

    /** Who gave most to the task today. */
    @SerializedName("gifters")
    var gifters: List<LiveAnchorTaskGifterBean>? = null

    /** The chest's animation and still icon for a room of minMember to maxMember members. */
    class ChestAnimation {
        @SerializedName("min_member")
        var minMember: Int = 0

        @SerializedName("max_member")
        var maxMember: Int = 0

        @SerializedName("animation")
        var animation: String? = null

        @SerializedName("default_icon")
        var defaultIcon: String? = null
    }
}
