/*
 * PK room API that also tracks scores, with its uid set read from PkUidProvider by default.
 */
package com.lorrenia.livelib.room.pk

/**
 * 积分明星列表接口
 */
interface PkScoreApi : PkRoomApi {

    fun getScoreUids(): HashSet<Int> = PkUidProvider.scoreUids()

    fun updateScore(pkRoomId: Long, uid: Long, score: Long, totalScore: Long, scoreType: Int)
}
