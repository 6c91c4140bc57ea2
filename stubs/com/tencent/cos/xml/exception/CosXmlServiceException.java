/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting
 * cos.address names (the server stand-in's); without it every upload fails cleanly with a client exception
 * (see CosXmlSimpleService.java). A failure answered by the storage service (HTTP status and error code).
 */
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {

    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(statusCode, errorCode, message);
    }
}
