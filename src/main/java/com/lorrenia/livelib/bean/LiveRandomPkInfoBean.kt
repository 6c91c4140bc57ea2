package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The state of a random PK match: the next PK window's start and end and the server's time
 * (seconds).
 */
class LiveRandomPkInfoBean(@SerializedName("random_pk_info") @JvmField var randomPkInfo: RandomPkInfo? = null) {

    class RandomPkInfo(
        @SerializedName("start_time") @JvmField var startTime: Long = 0,
        @SerializedName("end_time") @JvmField var endTime: Long = 0,
        @SerializedName("server_time") @JvmField var serverTime: Long = 0
    )
}
