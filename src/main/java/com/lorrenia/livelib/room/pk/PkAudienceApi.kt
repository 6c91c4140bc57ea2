/*
 * Audience-side PK room API for choosing a PK and a seat user, with the selected uid set read from
 * PkUidProvider by default.
 */
package com.lorrenia.livelib.room.pk

/**
 * 观众端接口
 */
interface PkAudienceApi : PkRoomApi {
    fun selectPkId(pkId: String)

    fun getSelectedUids(): HashSet<Int> = PkUidProvider.selectedUids()

    fun selectUid(uid: Int)

    fun getSeatIndex(uid: Int): Int
}
