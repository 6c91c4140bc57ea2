/*
 * Holds a parsed reward response: Gson fills result and message from the "rst" and "message" keys,
 * and isRewardSuccess is true only when result equals 1.
 */
package com.lorrenia.baserecord.bean

import com.google.gson.annotations.SerializedName

class BaseRecordPostRewardRes {

    companion object {

        /**
         * 激励成功
         */
        const val REWARD_SUCCESS_CODE = 1
    }

    /**
     * 激励结果
     */
    @JvmField
    @SerializedName("rst")
    var result = 0

    @JvmField
    @SerializedName("message")
    var message: String? = null

    val isRewardSuccess: Boolean
        get() = result == REWARD_SUCCESS_CODE
}
