package com.lorrenia.quasato.uploader.version2.cos

import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.QCloudCredentials
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.common.QCloudClientException

/**
 * Gives the COS service its credentials: the ones got last, until needsRefresh says they must be got
 * again through getValidCredential (refresh gets them again at once). startSignTime is when the
 * signatures of the credentials in use start to count, as the server gave it.
 */
abstract class CosCredentialBase(startSignTime: Long) : QCloudCredentialProvider {

    var startSignTime: Long = startSignTime
        private set

    private var credentials: QCloudLifecycleCredentials? = null

    @Throws(QCloudClientException::class)
    abstract fun getValidCredential(): QCloudLifecycleCredentials?

    open fun needsRefresh(): Boolean = credentials == null

    fun updateStartSignTime(startSignTime: Long) {
        this.startSignTime = startSignTime
    }

    @Synchronized
    @Throws(QCloudClientException::class)
    override fun getCredentials(): QCloudCredentials? {
        if (needsRefresh()) {
            credentials = getValidCredential()
        }
        return credentials
    }

    @Synchronized
    @Throws(QCloudClientException::class)
    override fun refresh() {
        credentials = getValidCredential()
    }
}
