/*
 * Supplies temporary COS session credentials, first from a JSON copy kept in AppSettings and
 * otherwise by a synchronous call to the app's API client. getValidCredential tries the stored
 * copy, which must still be at least 60 short of its expiredTime by the bean's corrected clock,
 * and falls back to fetchServerCredential. A server fetch calls updateTime on the bean, saves it
 * back to AppSettings, and passes its signStartTime to the base class through updateStartSignTime.
 * Later local lookups and CosUploader therefore read the same stored record. CosUploader also
 * calls the static fetchCredential without an instance when it retries a skewed upload.
 */
package com.lorrenia.quasato.publish.upload.cos;

import android.text.TextUtils;

import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.CosCredentialBean;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.uploader.version2.cos.CosCredentialBase;

import java.io.IOException;

import retrofit2.Response;

/**
 * 一个实现 QCloudCredentialProvider 的基本类
 */
public class CosCredentialProvider extends CosCredentialBase {

    private static final String TAG = CosCredentialProvider.class.getSimpleName();

    public CosCredentialProvider(long signStart) {
        super(signStart);
    }

    /**
     * Returns null without throwing when nothing usable is stored and the server answers
     * successfully with an empty body; any failed server call throws QCloudClientException
     * instead.
     */
    @Override
    public QCloudLifecycleCredentials getValidCredential() throws QCloudClientException {
        // 先查找本地credential
        QCloudLifecycleCredentials credential = getLocalCredential();
        Logger2.d(TAG, "getValidCredentialsFromLocal()--->>credential is null : " + (credential == null));
        if (credential == null) {
            // 本地获取失败，从服务器端获取credential信息
            credential = fetchServerCredential();
            Logger2.d(TAG, "getCredentialsFromServer()--->>credential is null : " + (credential == null));
        }
        return credential;
    }

    /**
     * 从本地获取鉴权信息
     *
     * @return QCloudLifecycleCredentials
     */
    private QCloudLifecycleCredentials getLocalCredential() {
        String cosCredentialBeanJson = AppSettings.getInstance().getCosCredential();
        // A missing or empty stored string means no credential has been saved yet, so the caller
        // goes to the server.
        if (TextUtils.isEmpty(cosCredentialBeanJson)) {
            return null;
        }

        CosCredentialBean credential = JsonUtils.fromJson(cosCredentialBeanJson, CosCredentialBean.class);
        // A null parse result is treated the same as an expired credential, so a fresh one is
        // fetched.
        if (credential != null && isCredentialValid2(credential)) {
            return toQCloudCredential(credential);
        } else {
            return null;
        }
    }

    private QCloudLifecycleCredentials fetchServerCredential() throws QCloudClientException {
        CosCredentialBean cosCredential = fetchCredentialFromServer(QuasaToApplication.getAppComponent().getApiClient());
        if (cosCredential != null) {
            // In this class only the server path moves the base class's sign start; a reused local
            // credential leaves it as the constructor or an earlier fetch set it.
            updateStartSignTime(cosCredential.signStartTime);
            return toQCloudCredential(cosCredential);
        }
        return null;
    }

    private boolean isCredentialValid2(CosCredentialBean cosCredentialBean) {
        long expiredTime = cosCredentialBean.expiredTime;

        long currentTime = cosCredentialBean.getCurrentCorrectedTime();
        Logger2.d(TAG, "isCredentialValid()--->>currentTime = " + currentTime + ", systemTime = " + System.currentTimeMillis() / 1000L + ", expireTime = " + expiredTime);
        // Keeps a 60-unit margin before expiry: with expiredTime 1000, a corrected time of 940
        // passes and 941 fails, so a credential about to lapse is not handed out.
        return currentTime <= (expiredTime - 60);
    }

    private QCloudLifecycleCredentials toQCloudCredential(CosCredentialBean cosCredentialBean) {
        // Copies the bean's temporary id, key, session token and its sign start and expiry window
        // straight into an SDK session credential; no field is checked here.
        QCloudLifecycleCredentials qCloudCredential = new SessionQCloudCredentials(
                cosCredentialBean.tmpSecretId, cosCredentialBean.tmpSecretKey,
                cosCredentialBean.sessionToken, cosCredentialBean.signStartTime, cosCredentialBean.expiredTime);

        return qCloudCredential;
    }

    /**
     * 从服务器同步获取 COS 鉴权信息，并保存到本地
     *
     * @param apiClient 用于请求的 QuasatoApiClient
     * @return 鉴权信息，响应成功但内容为空时返回null
     * @throws QCloudClientException 请求失败或响应不成功时
     */
    public static CosCredentialBean fetchCredentialFromServer(QuasatoApiClient apiClient) throws QCloudClientException {
        Response<CosCredentialBean> response;
        try {
            response = apiClient.fetchCosCredential();
        } catch (IOException e) {
            // Network failures are wrapped so that every failure path of this method surfaces as
            // QCloudClientException.
            throw new QCloudClientException("getCosCredential failed : IOException!", e);
        }

        if (response == null) {
            throw new QCloudClientException("getCosCredential failed : the response is null!");
        } else if (response.isSuccessful()) {
            CosCredentialBean cosCredentialBean = response.body();
            if (cosCredentialBean != null) {
                // 记录本地时间
                cosCredentialBean.updateTime();

                Logger2.d(TAG, "getCredentialsFromServer()--->>cosCredentialBean" + cosCredentialBean);
                // 将鉴权信息保存在SharedPreference中 (确保此时credential.signStartTime=手机时间)
                AppSettings.getInstance().saveCosCredential(JsonUtils.toJson(cosCredentialBean));

                return cosCredentialBean;
            }
        } else {
            int errorCode = response.code();
            String errorMsg = null;
            try {
                // A failure while reading the error body is ignored; errorMsg then stays null, but
                // the status code is still logged and thrown.
                errorMsg = response.errorBody().string();
            } catch (Exception e) {
            }
            Logger2.d(TAG, "getCredentialsFromServer()--->>errorCode = " + errorCode + ", errorMsg = " + errorMsg);

            throw new QCloudClientException("getCosCredential failed :" + errorCode + "<-->" + errorMsg);
        }

        // Reached only when the response succeeded but its body was null; nothing is saved in that
        // case.
        return null;
    }

    /**
     * Wraps fetchCredentialFromServer for callers that cannot handle the checked exception. Any
     * failure is printed and returned as null, which callers cannot tell apart from an empty
     * successful response.
     */
    public static CosCredentialBean fetchCredential() {
        QuasatoApiClient apiClient = QuasaToApplication.getAppComponent().getApiClient();
        CosCredentialBean credentialBean;
        try {
            credentialBean = fetchCredentialFromServer(apiClient);
        } catch (QCloudClientException e1) {
            e1.printStackTrace();
            credentialBean = null;
        }

        return credentialBean;
    }
}
