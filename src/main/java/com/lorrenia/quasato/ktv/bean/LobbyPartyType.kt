package com.lorrenia.quasato.ktv.bean

/**
 * The lobby's lists, by the type number that the lobby request (getKtvLobby's type) names.
 */
enum class LobbyPartyType(val type: Int) {
    QUERY_HOT(1),
    QUERY_COLLAB(2),
    QUERY_QUEUE(3),
    QUERY_MULTI_GUEST(4),
    QUERY_FRIENDS(5)
}
