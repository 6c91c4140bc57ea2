/*
 * Exposes the PK room's member uids, read from PkUidProvider by default.
 */
package com.lorrenia.livelib.room.pk

/**
 * 包含当前PK房间内所有成员的接口
 */
interface PkMemberStore : PkNotifyListener {

    fun getMemberUids(): HashSet<Int> = PkUidProvider.memberUids()

    fun removeMember(roomId: Long)
}
