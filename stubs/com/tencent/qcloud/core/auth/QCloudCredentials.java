/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. There is no storage service here: every upload fails
 * cleanly with a client exception (see transfer/UploadService.java). The credentials that requests are signed with.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
}
