package com.lorrenia.imsdk.internal

import com.google.gson.GsonBuilder
import com.lorrenia.imsdk.IMSdkConfig
import com.lorrenia.imsdk.api.ApiService
import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.SessionEntity
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches what arrived while the user was offline: the sessions with their last missive, then
 * each session's missives page by page (a page's callback URL leads to the next).
 */
internal class OfflineStore {

    @Volatile
    private var myselfId: Long = 0L

    /**
     * Built on first use from the app's Retrofit builder (which sets the server address).
     */
    private val api: ApiService by lazy {
        IMSdkConfig.instance.getRetrofitFactory()()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun setMyselfId(id: Long) {
        myselfId = id
    }

    /**
     * Each session comes with its last missive and the callback URL of its missives; sessions
     * without a missive are left out.
     */
    fun loadOfflineSessions(): Observable<List<Triple<SessionEntity, MissiveEntity, String?>>> {
        return Observable.defer { api.getOfflineSessionList() }
            .map { list ->
                list.items.orEmpty().mapNotNull { model ->
                    val last = model.missive ?: return@mapNotNull null
                    val session = SessionEntity(
                        model.contact.id, ModelCodec.toCategory(model.type), model.contact.title,
                        model.contact.avatar, model.unreadCount, 0L, 0L
                    )
                    Triple(session, ModelCodec.toMissive(last, myselfId), model.callback)
                }
            }
    }

    /**
     * Emits one page and the URL of the next (null on the last page); an empty callback loads
     * nothing. Missives that name no category get the session's.
     */
    fun loadOfflineMissives(callback: String, category: Category2): Observable<Pair<List<MissiveEntity>?, String?>> {
        if (callback.isEmpty()) {
            return Observable.empty()
        }
        return Observable.defer { api.getOfflineMissiveList(callback) }
            .map { list ->
                val missives = list.items?.map { ModelCodec.toMissive(it, myselfId) }
                    ?.map { if (it.category == Category2.UNKNOWN) it.copy(category = category) else it }
                Pair(missives, list.callback)
            }
    }
}
