/*
 * Declares what a bound client can call on IMService: register itself and its user, start and stop
 * the connection, read the connect state, query and edit stored sessions and missives, and send or
 * resend a missive. Most session and missive calls come in pairs: one keyed by target id alone,
 * and one that also takes a category as a plain Int. initialize reports its result through a
 * ResultCallback. Sending reports through a MissiveCallback, which follows the missive from start
 * to success or failure.
 */
package com.lorrenia.imsdk

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import com.lorrenia.imsdk.callback.MissiveCallback
import com.lorrenia.imsdk.callback.ResultCallback
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.SessionEntity

/**
 * What IMService hands to the clients that bind to it: the connection, the session store and the
 * sending of missives.
 */
interface IMService2 : IInterface {

    fun registerClient(imClient: IMClient)
    fun unregisterClient(imClient: IMClient)
    fun registerType(type: String)
    fun setMyselfId(id: Long)
    /**
     * serverURIs has the same type as IMConfig.serverURIs, which lists the main server first.
     * deviceInfo, params and callback are all nullable, so the caller may leave them out.
     */
    fun initialize(
        serverURIs: MutableList<String>?,
        clientId: String,
        username: String,
        deviceInfo: String?,
        params: MutableMap<Any, Any>?,
        callback: ResultCallback?
    )
    fun release()

    fun getConnectStateCode(): Int
    fun getSessionCount(): Int
    fun hasSessions(): Boolean
    fun getUnreadCount(targetId: Long): Int
    fun getUnreadCountByCategory(targetId: Long, category: Int): Int
    fun hasUnread(targetId: Long): Boolean
    fun hasUnreadByCategory(targetId: Long, category: Int): Boolean
    fun countSessions(sessions: List<*>): Int
    fun hasSession(targetId: Long): Boolean
    fun hasSessionInCategory(targetId: Long, category: Int): Boolean
    fun listSessions(page: Int, count: Int): MutableList<SessionEntity>
    fun listSessionsWithMissives(page: Int, count: Int): MutableMap<SessionEntity, MissiveEntity>
    fun listBlockedSessions(page: Int, count: Int): MutableList<SessionEntity>
    fun listStickedSessions(page: Int, count: Int): MutableList<SessionEntity>
    fun getSession(targetId: Long): SessionEntity?
    fun getSessionInCategory(targetId: Long, category: Int): SessionEntity?
    fun updateSessionSticked(targetId: Long, time: Long): Boolean
    /**
     * The Category variants take the category as an Int, where ClientInfo2's counterparts take a
     * Category2. The session edits here answer with a Boolean, where ClientInfo2 answers with a
     * count of changed rows.
     */
    fun updateSessionStickedCategory(targetId: Long, category: Int, time: Long): Boolean
    fun updateSessionBlocked(targetId: Long, time: Long): Boolean
    fun updateSessionBlockedCategory(targetId: Long, category: Int, time: Long): Boolean
    fun setSessionSticked(targetId: Long, sticked: Boolean): Boolean
    fun setSessionStickedCategory(targetId: Long, category: Int, sticked: Boolean): Boolean
    fun setSessionBlocked(targetId: Long, blocked: Boolean): Boolean
    fun setSessionBlockedCategory(targetId: Long, category: Int, blocked: Boolean): Boolean
    fun getSessionName(targetId: Long): String
    fun getSessionNameCategory(targetId: Long, category: Int): String
    fun updateSessionName(targetId: Long, name: String?): Boolean
    fun updateSessionNameCategory(targetId: Long, category: Int, name: String?): Boolean

    /**
     * getMissive, getMissiveCategory and getMissiveLast each return at most one missive for a
     * target. getMissiveByClient and getMissiveByServer look one up by the missive's own id
     * instead.
     */
    fun getMissive(targetId: Long): MissiveEntity?
    fun getMissiveCategory(targetId: Long, category: Int): MissiveEntity?
    fun countMissives(missives: List<*>): Int
    fun countMissivesOf(targetId: Long): Int
    fun countMissivesCategory(targetId: Long, category: Int): Int
    fun hasMissives(targetId: Long): Boolean
    fun listMissivesBefore(targetId: Long, time: Long, count: Int): List<MissiveEntity>
    fun listMissivesBeforeCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity>
    fun listMissivesAfter(targetId: Long, time: Long, count: Int): List<MissiveEntity>
    fun listMissivesAfterCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity>
    fun listMissivesLatest(targetId: Long, time: Long, count: Int): List<MissiveEntity>
    fun listMissivesLatestCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity>
    fun listUnsent(targetId: Long): List<MissiveEntity>
    fun listUnsentCategory(targetId: Long, category: Int): List<MissiveEntity>
    fun getMissiveByClient(clientId: Long): MissiveEntity?
    fun getMissiveByServer(serverId: Long): MissiveEntity?
    fun getMissiveLast(targetId: Long): MissiveEntity?
    fun updateMissiveStatus(clientId: Long, serverId: Int, status: Int, sender: Int, stamp: Int): Boolean
    /**
     * serverId and stamp are Int here, as they are in ClientInfo2.updateMissiveByClientId.
     * MissiveModel carries both as Long.
     */
    fun updateMissiveStatusCategory(clientId: Long, serverId: Int, status: Int, sender: Int, stamp: Int): Boolean
    fun deleteMissive(targetId: Long, category: Int, clientId: Int, sender: Int, status: Int): Boolean
    fun clearUnreadCategory(targetId: Long, category: Int): Boolean
    fun removeSessionCategory(targetId: Long, category: Int): Boolean
    fun deleteMissivesCategory(targetId: Long, category: Int): Int
    fun deleteMissiveById(id: Long): Boolean
    fun getSessionTagCategory(targetId: Long, category: Int): String?
    fun updateSessionTagCategory(targetId: Long, category: Int, tag: String?): Boolean
    /**
     * The missive is passed whole, content included; callback is nullable.
     */
    fun sendMissive(missive: MissiveEntity, callback: MissiveCallback?)
    /**
     * Addresses the missive by client id, which the missive table keeps unique. So the call needs
     * only that id, not the whole entity.
     */
    fun retransmitMissive(clientId: Long, callback: MissiveCallback?)

    /**
     * The service side: IMService returns it from onBind, and a client in the same process uses
     * the binder as the interface itself.
     */
    abstract class Stub : Binder(), IMService2 {
        // The stub is its own binder, so the IBinder a client gets back is this very object. Stub
        // overrides no onTransact, so every method here is reached by a direct call on the object.
        override fun asBinder(): IBinder = this
    }
}
