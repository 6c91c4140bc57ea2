/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. There is no storage service here: every upload fails
 * cleanly with a client exception (see transfer/UploadService.java). A background upload: with no storage service it sends nothing, and once a result listener is
 * set it is told, on a worker thread, that the upload failed (ClientErrorCode.SERVICE_UNAVAILABLE).
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLUploadTask {

    private final CosXmlRequest request;
    private final String uploadId;
    private CosXmlProgressListener progressListener;

    COSXMLUploadTask(String bucket, String cosPath, String srcPath, String uploadId) {
        this.request = new CosXmlRequest(bucket, cosPath, srcPath);
        this.uploadId = uploadId;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(final CosXmlResultListener listener) {
        if (listener == null) return;
        new Thread(() -> listener.onFail(request, new CosXmlClientException(ClientErrorCode.SERVICE_UNAVAILABLE.getCode(),
                "no object storage service here"), null), "cos-upload").start();
    }

    /** The id of the multipart upload: the one it was resumed with, if any. */
    public String getUploadId() {
        return uploadId;
    }
}
