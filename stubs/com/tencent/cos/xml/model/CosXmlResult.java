/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. There is no storage service here: every upload fails
 * cleanly with a client exception (see transfer/UploadService.java). A finished upload: the URL of the stored object.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public String accessUrl;
}
