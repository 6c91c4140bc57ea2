package com.lorrenia.quasato.uploader.version2.cos.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.quasato.bean.CosCredentialBean
import com.lorrenia.quasato.uploader.version2.cos.model.CosGetUploadUrlsRequest
import com.lorrenia.quasato.uploader.version2.cos.model.CosUploadUrls
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The upload server's calls, made synchronously on the upload threads: a temporary credential
 * for the object store, and the addresses to upload files to.
 */
interface ApiClient {
    @GET("/upload/cos/credential")
    fun getCosCredential(): Call<CosCredentialBean>

    @POST("/upload/cos/urls")
    fun getCosUploadUrls(@Body request: CosGetUploadUrlsRequest): Call<CosUploadUrls>

    companion object {
        val instance: ApiClient by lazy { RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiClient::class.java) }
    }
}
