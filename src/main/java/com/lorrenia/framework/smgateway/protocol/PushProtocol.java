/*
 * Decodes a pushed gateway message laid out as an 8-byte uid, a 4-byte method id, a 4-byte body
 * length, the body, and a 4-byte checksum; parse delegates to parseFields, which fills the
 * inherited fields in place and returns this.
 */
package com.lorrenia.framework.smgateway.protocol;

import com.lorrenia.framework.smgateway.k.ByteArrayUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;

public class PushProtocol extends GatewayProtocol {

    @Override
    public GatewayProtocol parse(byte[] message) {
        // 消息的格式：
        // Long UID (8字节)
        // Int MethodId (4字节)
        // Int Length (4字节)
        // byte[] content (Length 长度的字节数组)
        // Int checkSum (4字节)

        return parseFields(message);
    }

    /**
     * Consumes 16 bytes before the body, so a 10-byte body ends at offset 26 and the checksum is
     * read from offsets 26 to 29, making a 30-byte message in all.
     */
    public PushProtocol parseFields(final byte[] message) {
        int index = 0;

        byte[] tempUid = new byte[8];
        ByteArrayUtils.copyFromOffset(message, index, tempUid);
        index += tempUid.length;
        this.uid = IntCodec.bytesToLong(tempUid);

        byte[] tempMethodId = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempMethodId);
        index += tempMethodId.length;
        this.methodId = IntCodec.bytesToInt(tempMethodId);

        byte[] tempLength = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempLength);
        index += tempLength.length;
        this.length = IntCodec.bytesToInt(tempLength);

        // Bounds the declared length by what follows the 16-byte prefix, so a negative or
        // oversized value raises IndexOutOfBoundsException before any body array is allocated.
        if (this.length < 0 || this.length > message.length - index) {
            throw new IndexOutOfBoundsException("length " + this.length + " exceeds message size " + message.length);
        }
        byte[] tempContent = new byte[this.length];
        ByteArrayUtils.copyFromOffset(message, index, tempContent);
        index += this.length;
        this.body = tempContent;

        byte[] tempCheckSum = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempCheckSum);
        this.checksum = IntCodec.bytesToInt(tempCheckSum);

        return this;
    }
}
