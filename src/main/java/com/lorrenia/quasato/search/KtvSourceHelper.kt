package com.lorrenia.quasato.search

/**
 * The search types (the "from" of the search page) that change what a search shows: 1 the plain
 * search, 16 songs for a KTV room, 17 songs for a party room's queue, 19 songs for a live room.
 * KTV and party room searches list songs and artists only.
 */
object KtvSourceHelper {
    private const val TYPE_NORMAL = 1
    private const val TYPE_KTV = 16
    private const val TYPE_PARTY_ROOM = 17
    private const val TYPE_LIVE = 19

    @JvmStatic
    fun isNormalSearch(type: Int): Boolean = type == TYPE_NORMAL

    @JvmStatic
    fun isKtvSearch(type: Int): Boolean = type == TYPE_KTV || type == TYPE_PARTY_ROOM

    @JvmStatic
    fun isLiveSearch(type: Int): Boolean = type == TYPE_LIVE

    @JvmStatic
    fun isFromKtv(type: Int): Boolean = isKtvSearch(type)

    @JvmStatic
    fun isFromPartyRoom(type: Int): Boolean = type == TYPE_PARTY_ROOM
}
