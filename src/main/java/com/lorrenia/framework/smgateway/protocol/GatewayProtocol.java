/*
 * Shared base for gateway message bodies: subclasses fill uid, methodId, length, body and checksum
 * from raw bytes in parse, and checksumOf computes a checksum over a whole encoded message minus
 * its trailing 4-byte checksum field.
 */
package com.lorrenia.framework.smgateway.protocol;

import com.lorrenia.framework.smgateway.k.ChecksumUtils;

import java.util.Arrays;

public abstract class GatewayProtocol {


    public long uid;

    public int methodId;

    public int length;

    public byte[] body;

    public int checksum;

    public abstract GatewayProtocol parse(byte[] message);

    public int checksumOf(byte[] message) {
        return (int) ChecksumUtils.adler32Range(message, 0, message.length - 4);
    }

    @Override
    public String toString() {
        return "SMGatewayProtocol{" +
                "uid=" + uid +
                ", methodId=" + methodId +
                ", length=" + length +
                ", messageBody=" + Arrays.toString(body) +
                ", checkSum=" + checksum +
                '}';
    }
}
