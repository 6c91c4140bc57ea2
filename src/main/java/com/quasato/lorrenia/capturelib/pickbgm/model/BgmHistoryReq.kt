package com.quasato.lorrenia.capturelib.pickbgm.model

import com.google.gson.annotations.SerializedName

/**
 * The body of /sm/bgm/history/add: the recording whose music was picked.
 */
class BgmHistoryReq(@SerializedName("sm_id") val smId: String?)
