/*
 * Pairs a share type with its count. compareTo puts higher counts first, so sorting a list puts a
 * count of 5 before a count of 2.
 */
package com.lorrenia.quasato.share.model

/**
 * 分享次数模块
 */
data class ShareCountModel(var shareType: String, var shareCount: Int) : Comparable<ShareCountModel> {
    override fun compareTo(other: ShareCountModel): Int {
        return when {
            this.shareCount > other.shareCount -> -1
            this.shareCount < other.shareCount -> 1
            else -> 0
        }
    }
}
