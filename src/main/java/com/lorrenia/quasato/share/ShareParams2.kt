/*
 * Holds the shared request codes, extra keys, cache keys and progress labels used by the share
 * screens. Most values are vars with private setters, so they can be read anywhere but assigned
 * only inside this object. Nothing here reassigns them, so they act as fixed values. The @JvmField
 * members are plain public fields that any caller can change.
 */
package com.lorrenia.quasato.share

object ShareParams2 {
    @Suppress("ConstantName")
    var requestCode: Int = 1000001
        private set

    @Suppress("ConstantName", "MemberVisibilityCanBePrivate")
    var resultCode: Int = 4012
        private set

    @Suppress("ConstantName")
    var shareName: String = "share"
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    const val noShareType: Int = 0

    @Suppress("ConstantName", "MemberVisibilityCanBePrivate")
    var shareTypeKey: String = "share_type"
        private set

    private const val paramsKey: String = "share_params"

    @Suppress("ConstantName")
    var recordIdKey: String = "record_id"
        private set

    @Suppress("ConstantName")
    var pictureIdKey: String = "picture_id"
        private set

    @Suppress("ConstantName")
    var tweetIdKey: String = "tweet_id"
        private set

    @Suppress("ConstantName")
    var tweetBeanKey = "tweet_bean"
        private set

    @Suppress("ConstantName")
    var songIdKey: String = "song_id"
        private set

    @Suppress("ConstantName")
    var songNameKey: String = "song_name"
        private set

    @Suppress("ConstantName")
    var isLocalKey: String = "is_local"
        private set

    @Suppress("ConstantName")
    var stageNameKey: String = "stage_name"
        private set

    @Suppress("ConstantName")
    var durationKey: String = "duration"
        private set

    @Suppress("ConstantName")
    var sidKey: String = "sid"
        private set

    @JvmField
    var defaultType: Int = 1

    @JvmField
    var defaultText: String = ""

    @JvmField
    var typeSecond: Int = 2

    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField
    var collabInviteKey: String = "collab_invite"

    @JvmField
    var recordingBeanKey = "share_chat_recording_bean"

    @JvmField
    var shareBeanKey = "share_chat_share_bean"

    @JvmField
    var shareModeKey = "share_chat_share_mode"

    /**
     * A count of one is the default.
     */
    @JvmField
    var defaultCount = 1

    @Suppress("ConstantName")
    var cacheShareDataKey: String = "cache_share_data"
        private set

    @Suppress("ConstantName")
    var cacheShareInfoPrefix: String = "cache_share_info_"
        private set

    private const val picInfoCachePrefix: String = "cache_share_pic_info_"

    /**
     * The progress labels are ready-made strings that include the percent sign, from the high tier
     * down to the low tier.
     */
    var progressHigh = "99%"
        private set

    var progressMid = "85%"
        private set

    var progressLow = "70%"
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    const val songsRecommendCacheKey: String = "cache_songs_recommend_datas"

}
