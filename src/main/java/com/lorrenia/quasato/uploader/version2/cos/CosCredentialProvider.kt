/*
 * Supplies temporary COS keys to the SDK: getValidCredential first tries the JSON cached in
 * CosPreferences and asks the server only when that cache is empty, unreadable or close to expiry.
 * A server fetch goes through the static requestCredential, which writes the new bean back to the
 * cache; the provider then passes the sign start time to its base class and records which user the
 * keys belong to. needsRefresh compares that recorded user with the current one, so a user switch
 * forces a refresh even while the keys are still valid.
 */
package com.lorrenia.quasato.uploader.version2.cos

import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.common.QCloudClientException
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.bean.CosCredentialBean
import com.lorrenia.quasato.uploader.version2.cos.network.ApiClient
import java.io.IOException

/**
 * Cos client实例化的模型对象，必传。用于换取经过签名的临时密钥。
 * 注意：此对象的创建应该立刻返回，绝不能有耗时操作
 */
class CosCredentialProvider(startSignTime: Long) : CosCredentialBase(startSignTime) {

    /**
     * User the last server-fetched keys belong to; it starts as "0" and only a server fetch sets
     * it, so a cache hit leaves it unchanged.
     */
    private var userId : String = "0"

    override fun getValidCredential(): QCloudLifecycleCredentials? {

        // 判断本地是否缓存了Credential并且Credential是否可以用
        var validCredential: QCloudLifecycleCredentials? = getCredentialFromLocal()
        Logger.debug("getValidCredentialsFromLocal()--->>credential is null : " + (validCredential == null))
        if (validCredential == null) {
            validCredential = fetchCredentialFromServer()
            Logger.debug("getCredentialsFromServer()--->>credential is null : " + (validCredential == null))
        }
        return validCredential
    }

    private fun fetchCredentialFromServer(): QCloudLifecycleCredentials {

        // 从服务器同步请求临时密钥
        val credentialBean = requestCredential()

        // The server's sign start time is handed to the base class before the keys are returned.
        updateStartSignTime(credentialBean.signStartTime)

        userId = getCurrentUserId()

        return credentialBean.toCredential()
    }

    /**
     * 获取本地Credential
     */
    private fun getCredentialFromLocal(): QCloudLifecycleCredentials? {
        // 本地没有缓存Credential
        val credentialJsonStr = CosPreferences.loadCredential()
        if (credentialJsonStr.isNullOrEmpty()) return null

        // 缓存的Credential是无效的
        val credentialBean = JsonUtils.fromJson(credentialJsonStr, CosCredentialBean::class.java)
        return if (credentialBean == null || !credentialBean.isCredentialValid3()) null else credentialBean.toCredential()
    }

    private fun CosCredentialBean.toCredential(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(
                tmpSecretId,
                tmpSecretKey,
                sessionToken,
                signStartTime,
                expiredTime
        )
    }

    private fun CosCredentialBean.isCredentialValid3(): Boolean {
        val expireTime = this.expiredTime
        val currentTime = this.currentCorrectedTime
        Logger.debug("isCredentialValid()--->>currentTime = $currentTime, expireTime = $expireTime")
        // Keys count as usable only up to 660 before expiredTime; e.g. with expiredTime 10000, a
        // corrected time of 9340 passes and 9341 fails.
        return currentTime <= expireTime - 660
    }

    override fun needsRefresh(): Boolean {
        Logger.debug("lastUserId:$userId<---->currentUserId:${getCurrentUserId()}")
        // A user other than the one that fetched the keys forces a refresh; otherwise the base
        // class decides.
        return if (userId != getCurrentUserId()) {
            true
        } else super.needsRefresh()
    }

    private fun getCurrentUserId(): String {
        // A null bridge answer becomes "-1", so a missing user still gives a string to compare.
        return (PreferenceStore.LogBridge.call("user", "/getUserId") ?: "-1").toString()
    }

    /**
     * 同步的网络请求getCredential
     *
     * @throws QCloudClientException
     */
    companion object {

        /**
         * Blocks the calling thread. An IOException, a null response, a null body and a
         * non-success status all become QCloudClientException, and only a successful body is
         * stamped by updateTime and written to the cache.
         */
        fun requestCredential(): CosCredentialBean {
            val response = try {
                val call = ApiClient.instance.getCosCredential()

                // 从服务器同步请求临时密钥
                call.execute()
            } catch (e: IOException) {
                throw QCloudClientException("getCosCredential failed : IOException!", e)
            }

            if (response == null) {
                throw QCloudClientException("getCosCredential failed : the response is null!")
            }

            if (response.isSuccessful) {

                // 返回的response不为空并且request成功
                val cosCredentialBean = response.body()
                        ?: throw QCloudClientException("getCosCredential failed : the response's body is null!")

                // 请求成功
                Logger.debug("getCredentialsFromServer()--->>cosCredentialBean expiredTime:${cosCredentialBean.expiredTime}")

                // 获取到cosCredentialStr后缓存到本地（底层自带Json解析）
                cosCredentialBean.updateTime()
                val json = JsonUtils.toJson(cosCredentialBean)

                CosPreferences.saveCredential(json)


                return cosCredentialBean
            } else {
                // request失败
                val errorCode = response.code()// 错误码

                // errorMsg is null when the response carries no error body.
                val errorMsg = response.errorBody()?.string()// 错误信息

                Logger.debug("getCredentialsFromServer()--->>errorCode = $errorCode, errorMsg = $errorMsg")

                throw QCloudClientException("getCosCredential failed :$errorCode<-->$errorMsg")
            }
        }

    }


}
