/*
 * Wraps the join calls of ApiService so that each join response also posts an RxBus event pairing
 * the current user id with the joined family id.
 */
package com.lorrenia.quasato.familylib.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.familyinterface.data.FamilyStringPair
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

object FamilyApiClient {
    /**
     * Built on first access. Kotlin's default lazy is synchronized, so all callers share one
     * service instance.
     */
    val API: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
    }

    /**
     * The defaults send an empty invite_code and return_iferr=false rather than omitting them. The
     * event fires only when a response is emitted, not on error.
     */
    fun joinFamily(id: String?, inviteCode: String? = "", returnIferr: Boolean? = false): Observable<EmptyResponse> {
        return API.joinFamily(id, inviteCode, returnIferr).doOnNext {
            // 通知家族加入事件
            RxBus.getInstance().post(FamilyStringPair(UserManager.getUserID(), id))
        }
    }

    fun patchJoinFamily(request: PatchJoinFamilyRequest): Observable<EmptyResponse> {
        return API.patchJoinFamily(request).doOnNext {
            // A null familyIds list posts nothing; otherwise one event is posted per id.
            request.familyIds?.forEach {
                RxBus.getInstance().post(FamilyStringPair(UserManager.getUserID(), it.toString()))
            }
        }
    }
}
