package com.lorrenia.imsdk.api

import com.lorrenia.imsdk.api.model.MissiveList
import com.lorrenia.imsdk.api.model.ServerList
import com.lorrenia.imsdk.api.model.SessionList
import io.reactivex.q
import io.reactivex.x
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET("/api/v17/android/{flavor}/{language}/phone/{density}/chat/dispatcher")
    fun getServerList(): x<ServerList>

    @GET("/api/v17/android/{flavor}/{language}/phone/{density}/chat/offline/num")
    fun getOfflineSessionList(): q<SessionList>

    @GET
    fun getOfflineMissiveList(@Url url: String): q<MissiveList>

    companion object
}
