/*
 * Retrofit interface for fetching the chat server list and offline session counts from fixed
 * paths, and for fetching offline message lists from a URL given at call time.
 */
package com.lorrenia.imsdk.api

import com.lorrenia.imsdk.api.model.MissiveList
import com.lorrenia.imsdk.api.model.ServerList
import com.lorrenia.imsdk.api.model.SessionList
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET("/api/v17/android/{flavor}/{language}/phone/{density}/chat/dispatcher")
    fun getServerList(): Single<ServerList>

    @GET("/api/v17/android/{flavor}/{language}/phone/{density}/chat/offline/num")
    fun getOfflineSessionList(): Observable<SessionList>

    @GET
    fun getOfflineMissiveList(@Url url: String): Observable<MissiveList>

    companion object
}
