/*
 * Decodes response messages laid out as an 8-byte uid, a 4-byte method id, a 4-byte sequence, a
 * 4-byte return code, a 4-byte body length, the body, and a 4-byte checksum; parse delegates to
 * parseFields, which fills the fields in place and returns this.
 */
package com.lorrenia.framework.smgateway.protocol;

import com.lorrenia.framework.smgateway.k.ByteArrayUtils;
import com.lorrenia.framework.smgateway.k.IntCodec;

public class ResponseProtocol extends GatewayProtocol {

    //Int Sequence (4字节)
    public int sequence;

    /**
     * Return code carried in the response, read between the sequence and the length.
     */
    public int retCode;

    @Override
    public GatewayProtocol parse(byte[] message) {
        // 消息的格式：
        // Long UID (8字节)
        // Int MethodId (4字节)
        // Int Sequence (4字节)
        // Int RetCode (4字节)
        // Int Length (4字节)
        // byte[] content (Length 长度的字节数组)
        // Int checkSum (4字节)
        return parseFields(message);
    }

    /**
     * The prefix before the body is 24 bytes, so a message with an 8-byte body is 36 bytes long
     * and its checksum sits at offsets 32 to 35.
     */
    public ResponseProtocol parseFields(final byte[] message) {
        int index = 0;

        byte[] tempUid = new byte[8];
        ByteArrayUtils.copyFromOffset(message, index, tempUid);
        index += tempUid.length;
        this.uid = IntCodec.bytesToLong(tempUid);

        byte[] tempMethodId = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempMethodId);
        index += tempMethodId.length;
        this.methodId = IntCodec.bytesToInt(tempMethodId);

        byte[] tempSequence = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempSequence);
        index += tempSequence.length;
        this.sequence = IntCodec.bytesToInt(tempSequence);

        byte[] tempRetCode = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempRetCode);
        index += tempRetCode.length;
        this.retCode = IntCodec.bytesToInt(tempRetCode);

        byte[] tempLength = new byte[4];
        ByteArrayUtils.copyFromOffset(message, index, tempLength);
        index += tempLength.length;
        this.length = IntCodec.bytesToInt(tempLength);

        // Throws for a negative length, or for one beyond the bytes that follow the 24-byte
        // prefix, before allocating the body.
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

    /**
     * Adds the sequence and the return code after the base class fields.
     */
    @Override
    public String toString() {
        return super.toString() + "SMGatewayResponseProtocol{" +
                "sequence=" + sequence +
                ", retCode=" + retCode +
                '}';
    }
}
