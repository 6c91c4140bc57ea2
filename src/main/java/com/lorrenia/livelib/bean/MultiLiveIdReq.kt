package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The lives whose state is asked for: their ids, comma-separated.
 */
class MultiLiveIdReq(@SerializedName("live_ids") @JvmField var liveIds: String)
