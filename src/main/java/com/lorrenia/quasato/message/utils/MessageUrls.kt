package com.lorrenia.quasato.message.utils

/**
 * The addresses of the message lists (as ApiService names them); each list caches its pages
 * under its own address.
 */
object MessageUrls {

    @JvmField
    val endpoints = Endpoints()

    class Endpoints {
        fun getAggregateCommentsUrl() = "/messages/comments"
        fun getAggregateMentionsUrl() = "/messages/mentions"
        fun getAggregateFansUrl() = "/messages/fans"
        fun getAggregateLikesUrl() = "/messages/likes"
        fun getAggregateGiftUrl() = "/messages/gift"
        fun getAggregateCollaborationUrl() = "/messages/collab"
        fun getAggregateSystemUrl() = "/messages/system"
        fun getFollowingUrl() = "/messages/following"
        fun getRankingUrl() = "/messages/rank"
        fun getVisitorUrl() = "/user/visitors"
    }
}
