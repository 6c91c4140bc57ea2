/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting
 * cos.address names (the server stand-in's); without it every upload fails cleanly with a client exception
 * (see CosXmlSimpleService.java). Told how an upload ended.
 */
package com.tencent.cos.xml.listener;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public interface CosXmlResultListener {
    void onSuccess(CosXmlRequest request, CosXmlResult result);

    void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException);
}
