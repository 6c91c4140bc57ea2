/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting
 * cos.address names (the server stand-in's); without it every upload fails cleanly with a client exception
 * (see CosXmlSimpleService.java). A client failure with its ClientErrorCode.
 */
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {

    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
