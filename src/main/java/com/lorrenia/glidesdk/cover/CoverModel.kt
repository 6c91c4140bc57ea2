/*
 * Pair of cover paths to merge side by side; either may be null.
 */
package com.lorrenia.glidesdk.cover

data class CoverModel(
        @JvmField val firstCoverPath: String?,
        val secondCoverPath: String?
)
