package com.lorrenia.quasato.general.abtest

import com.google.gson.annotations.SerializedName

/**
 * desc：log用
 */
data class LogABTestModel(
        @SerializedName("test_id")
        val testId: String,
        @SerializedName("bucket_id")
        val bucketId: Int
)
