/*
 * Holds one A/B test response as Gson reads it: an error code, this user's bucket, a begin and end
 * time in seconds, and the raw test_value string. That string is parsed afterwards into testValue,
 * which lists one config value per bucket.
 */
package com.lorrenia.quasato.general.abtest

import com.google.gson.annotations.SerializedName

/**
 * desc：A/B test config model
 */
data class ABTestConfigModel(
        @SerializedName("error_code")
        var errorCode: Int = 0,
        @SerializedName("bucket_id")
        var bucketId: Int? = null,
        @SerializedName("test_value")
        var testValueStr: String? = null,
        @SerializedName("begin_time")
        var beginTestTime: Long? = null,
        @SerializedName("end_time")
        var endTestTime: Long? = null,
        @SerializedName("test_value_body")
        var testValue: ABTestValue? = null) {
    /**
     * 由 test_value 字符串解析得到
     */
    data class ABTestValue(
            @SerializedName("test_id")
            var testId: String? = null,
            @SerializedName("test_op")
            var configList: List<ConfigItem>? = null) {
        /**
         * Pairs a bucket with its value; getTestValue returns the item whose bucketId equals the
         * outer model's bucketId.
         */
        data class ConfigItem(
                @SerializedName("bucket_id")
                var bucketId: Int? = null,
                @SerializedName("op")
                var configValue: String? = null
        )
    }

}
