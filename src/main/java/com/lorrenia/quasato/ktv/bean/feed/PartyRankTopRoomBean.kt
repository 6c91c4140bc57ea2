package com.lorrenia.quasato.ktv.bean.feed

/**
 * The top rooms of the party ranking.
 */
class PartyRankTopRoomBean
