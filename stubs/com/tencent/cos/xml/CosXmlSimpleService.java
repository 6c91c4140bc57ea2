/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting cos.address
 * names (the server stand-in's, stubs/localserver/StorageEndpoints.java); without the setting there is no storage
 * service here and every upload fails cleanly with a client exception. The client of one storage region; it keeps
 * its configuration and credential provider, and sends a file as an object of a bucket (putObject).
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CosXmlSimpleService {

    /** The setting (system property) that names the object storage's address, e.g. "http://127.0.0.1:8080/cos". */
    public static final String ADDRESS_SETTING = "cos.address";

    final CosXmlServiceConfig config;
    final QCloudCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /**
     * Sends the file at srcPath as the object cosPath of bucket (PUT address/bucket/cosPath), with the session
     * token of the provider's credentials, telling progress as the bytes go out, slice by slice.
     */
    public CosXmlResult putObject(String bucket, String cosPath, String srcPath, long sliceSize, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        String address = System.getProperty(ADDRESS_SETTING);
        if (address == null || address.isEmpty()) {
            throw new CosXmlClientException(ClientErrorCode.SERVICE_UNAVAILABLE.getCode(), "no object storage service here");
        }
        File file = new File(srcPath == null ? "" : srcPath);
        if (!file.isFile() || cosPath == null || cosPath.isEmpty()) {
            throw new CosXmlClientException(ClientErrorCode.INTERNAL_ERROR.getCode(), "nothing to upload: " + srcPath + " as " + cosPath);
        }
        QCloudCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(ClientErrorCode.INTERNAL_ERROR.getCode(), "no credentials: " + e.getMessage());
        }
        String url = address.replaceAll("/+$", "") + "/" + bucket + "/" + cosPath.replaceAll("^/+", "");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            if (credentials instanceof SessionQCloudCredentials) {
                connection.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
            byte[] slice = new byte[(int) Math.max(1, Math.min(sliceSize, 64 * 1024))];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                for (int read; (read = in.read(slice)) > 0; ) {
                    out.write(slice, 0, read);
                    sent += read;
                    if (progress != null) progress.onProgress(sent, file.length());
                }
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status / 100 != 2) {
                throw new CosXmlServiceException(status, "RequestRefused", "the storage refused " + cosPath + " (" + status + ")");
            }
            CosXmlResult result = new CosXmlResult();
            result.accessUrl = url;
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), "upload of " + cosPath + " broke: " + e.getMessage());
        }
    }
}
