package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The PK segments (ranks) of hosts: whether they show, each segment by its id, each host's segment
 * by user id, and the base address of the segments' icons.
 */
class LivePkSegmentData(
    @SerializedName("is_show_segment") @JvmField var isShowSegment: Boolean = false,
    @SerializedName("base_url") @JvmField var baseUrl: String = "",
    @SerializedName("segment_dic") @JvmField var segmentDic: Map<String, LivePkSegmentInfo>? = null,
    @SerializedName("user_info") @JvmField var userInfo: Map<String, LivePkSegmentUserInfo>? = null
) {
    fun getSegmentIdByUid(uid: String): String? = userInfo?.get(uid)?.segmentId

    /** The page that a tap on the host's segment opens. */
    fun getJumpUrl(uid: Long): String? = userInfo?.get(uid.toString())?.jumpUrl
}

/** One PK segment: its name and its icon's path under the base address. */
class LivePkSegmentInfo(
    @SerializedName("segment_name") @JvmField var segmentName: String? = null,
    @SerializedName("segment_icon") @JvmField var segmentICon: String = ""
)

/** A host's PK segment and the page of its details. */
class LivePkSegmentUserInfo(
    @SerializedName("segment_id") @JvmField var segmentId: String? = null,
    @SerializedName("jump_url") @JvmField var jumpUrl: String? = null
)
