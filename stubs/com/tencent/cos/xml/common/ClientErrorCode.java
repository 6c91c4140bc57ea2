/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting
 * cos.address names (the server stand-in's); without it every upload fails cleanly with a client exception
 * (see CosXmlSimpleService.java). Codes of client failures; SERVICE_UNAVAILABLE when there is no storage, IO_ERROR when an upload breaks.
 */
package com.tencent.cos.xml.common;

public enum ClientErrorCode {
    INTERNAL_ERROR(10000),
    IO_ERROR(10001),
    POOR_NETWORK(10002),
    SERVICE_UNAVAILABLE(10003);

    private final int code;

    ClientErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
