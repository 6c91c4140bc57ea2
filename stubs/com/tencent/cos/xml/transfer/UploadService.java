/*
 * Stand-in for the Tencent Cloud COS SDK's blocking uploader (com.tencent.cos.xml, not served by the
 * registry), which sends a file to Tencent's object storage in slices: upload() sends the file to the
 * storage that the setting cos.address names (CosXmlSimpleService.putObject), telling progress slice by
 * slice; without that storage it throws a CosXmlClientException (ClientErrorCode.SERVICE_UNAVAILABLE).
 * The file goes in one request, so there is no multipart upload id to report.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;

public class UploadService {

    /** What an upload needs, and the upload id that lets a broken one resume. */
    public static class ResumeData {
        public String bucket;
        public String cosPath;
        public String srcPath;
        public String uploadId;
        public long sliceSize;
    }

    public interface OnUploadInfoListener {
        void onInfo(ResumeData resumeData);
    }

    private final CosXmlSimpleService service;
    private final ResumeData resumeData;
    private OnUploadInfoListener uploadInfoListener;
    private CosXmlProgressListener progressListener;
    private long signStartTime;
    private long signEndTime;

    public UploadService(CosXmlSimpleService service, ResumeData resumeData) {
        this.service = service;
        this.resumeData = resumeData;
    }

    public void setOnUploadInfoListener(OnUploadInfoListener listener) {
        this.uploadInfoListener = listener;
    }

    public void setProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    /** The time window (seconds) that the requests are signed for. */
    public void setSign(long startTime, long endTime) {
        this.signStartTime = startTime;
        this.signEndTime = endTime;
    }

    public CosXmlResult upload() throws CosXmlClientException, CosXmlServiceException {
        return service.putObject(resumeData.bucket, resumeData.cosPath, resumeData.srcPath, resumeData.sliceSize, progressListener);
    }
}
