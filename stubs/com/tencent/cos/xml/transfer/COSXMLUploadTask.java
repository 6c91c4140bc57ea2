/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. A background upload: once a result listener is set, it
 * sends the file, on a worker thread, to the storage that the setting cos.address names
 * (CosXmlSimpleService.putObject) and tells the listener how it ended; without that storage it fails
 * (ClientErrorCode.SERVICE_UNAVAILABLE).
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLUploadTask {

    private final CosXmlSimpleService service;
    private final long sliceSize;
    private final CosXmlRequest request;
    private final String uploadId;
    private CosXmlProgressListener progressListener;

    COSXMLUploadTask(CosXmlSimpleService service, long sliceSize, String bucket, String cosPath, String srcPath, String uploadId) {
        this.service = service;
        this.sliceSize = sliceSize;
        this.request = new CosXmlRequest(bucket, cosPath, srcPath);
        this.uploadId = uploadId;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(final CosXmlResultListener listener) {
        if (listener == null) return;
        new Thread(() -> {
            try {
                listener.onSuccess(request, service.putObject(request.bucket, request.cosPath, request.srcPath, sliceSize, progressListener));
            } catch (CosXmlClientException clientException) {
                listener.onFail(request, clientException, null);
            } catch (CosXmlServiceException serviceException) {
                listener.onFail(request, null, serviceException);
            }
        }, "cos-upload").start();
    }

    /** The id of the multipart upload: the one it was resumed with, if any. */
    public String getUploadId() {
        return uploadId;
    }
}
